/*
 * Downloads one URL to a local file, with retries, and reports the outcome to a DownloadCallback
 * as a Bundle. A setXxxOption call picks a DownloadOption that is given this runnable, and run()
 * hands control to that option. download() serializes writers of the same target path, then
 * startDownload() fetches over HttpURLConnection and recurses on timeouts or size mismatches. The
 * option decides whether an existing file may be kept, whether the body is encrypted into the file
 * instead of copied, and which Bundle counts as success. One of the option setters must be called
 * before run, download, cancel or getID, since all of them read mOption.
 */
package com.teltario.lib.cv.download;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltario.lib.cv.Constants;
import com.teltario.lib.cv.ContentVendor;
import com.teltario.lib.cv.crypto.CVCryptoManager;
import com.teltario.lib.cv.crypto.CryptoException;
import com.teltario.lib.cv.download.option.BannerOption;
import com.teltario.lib.cv.download.option.ContentZipOption;
import com.teltario.lib.cv.download.option.ImageOption;
import com.teltario.lib.cv.download.option.IndexOption;
import com.teltario.lib.cv.download.option.SampleOption;
import com.teltario.lib.cv.download.option.SetsOption;
import com.teltario.lib.cv.parse.model.ContentDataBanner;
import com.teltario.lib.cv.parse.model.ContentDataImage;
import com.teltario.lib.cv.parse.model.ContentDataItem;
import com.teltario.lib.cv.parse.model.ContentSet;
import com.teltario.lib.cv.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectStreamException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.ArrayList;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class DownloadRunnable implements Runnable {
    private static final String TAG = DownloadRunnable.class.getSimpleName();
    /**
     * Serves both as the initial cancel flag and as the false value saveFile returns when a
     * download is cancelled.
     */
    private static final boolean CANCEL = false;
    /**
     * Both timeouts are in milliseconds and grow by 1000 on each timeout retry; the increase stays
     * on this instance for any later download it runs.
     */
    private int mSocketTimeOut = Constants.Download.SOCKET_TIMEOUT;
    private int mConnectTimeOut = Constants.Download.CONNECT_TIMEOUT;
    /**
     * Set by cancel(); only the ContentZipOption copy loop in saveFile checks it, once per read.
     */
    private boolean mCancelDownload = CANCEL;
    private Context mContext;
    private DownloadCallback mCallback;
    private DownloadOption mOption;

    public DownloadRunnable(Context context, DownloadCallback cb) {
        mContext = context;
        mCallback = cb;
    }

    /**
     * Each option setter replaces any earlier option and passes this runnable to it, so the last
     * call wins; it returns this so the result can go straight to an executor.
     */
    public DownloadRunnable setIndexOption(String indexUrl, String savePath) {
        mOption = new IndexOption(indexUrl, savePath, this);
        return this;
    }

    public Runnable setSetsOption(Context context, ContentVendor.ServerDispatcher server,
            ArrayList<ContentSet> sets) {
        mOption = new SetsOption(context, server, sets, this);
        return this;
    }

    public Runnable setImageOption(ContentDataImage contentImage) {
        mOption = new ImageOption(contentImage, this);
        return this;
    }

    public Runnable setBannerOption(ContentDataBanner contentBanner) {
        mOption = new BannerOption(contentBanner, this);
        return this;
    }

    public Runnable setSampleOption(ContentDataImage contentImage) {
        mOption = new SampleOption(contentImage, this);
        return this;
    }

    public Runnable setContentZipOption(ContentDataItem item) {
        mOption = new ContentZipOption(item, this);
        return this;
    }

    /**
     * run does nothing itself but hand off to the option; with no option set, mOption is null and
     * this throws NullPointerException.
     */
    public void run() {
        mOption.runOption();
    }

    public Bundle download(String path, String savePath) {
        Bundle data = null;
        LogUtils.d(TAG, "download url = " + path);
        // Parent folders are created first because opening a RandomAccessFile in "rw" mode creates
        // the file but not missing folders.
        if (!new File(savePath).getParentFile().exists()) {
            new File(savePath).getParentFile().mkdirs();
        }

        File saveFile = new File(savePath);
        RandomAccessFile writeFile = null;
        FileLock fl = null;
        // startDownload decrements before trying, so 3 allows two network attempts: 3 to 2
        // (attempt), 2 to 1 (retry), 1 to 0 (give up with the last error code).
        int remainTries = 3;

        // Threads of this process share one lock table, so they wait on the path first.
        synchronized (saveFile.getAbsolutePath().intern()) {
            // The interned path string is the monitor, so equal paths built by different runnables
            // resolve to the same object and share this lock.
            try {
                // Hold a file lock while downloading so the same target is not written concurrently
                writeFile = new RandomAccessFile(saveFile, "rw");
                // lock() blocks until no other process holds a lock on the file; opening in "rw"
                // mode has already created an empty file if none existed, and checkFile later
                // compares its length with the server's.
                fl = writeFile.getChannel().lock();
                data = startDownload(path, saveFile, remainTries, 0);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                data = new DownloadResult().setError(14).getResult();
            } catch (EOFException e2) {
                e2.printStackTrace();
                data = new DownloadResult().setError(15).getResult();
            } catch (ObjectStreamException e3) {
                e3.printStackTrace();
                data = new DownloadResult().setError(16).getResult();
            } catch (IOException e4) {
                e4.printStackTrace();
                data = new DownloadResult().setError(6).getResult();
            } finally {
                // Remove the file of a failed download
                if (data == null || data.containsKey("error code") && saveFile.exists()) {
                    // Because && binds tighter than ||, the file is removed when there is no
                    // result at all, or when the result carries an "error code" key and the file
                    // exists.
                    saveFile.delete();
                }
                // The lock is released only after the delete, so another locked writer cannot
                // start on a half-written file before it is removed.
                releaseLock(fl, writeFile);
            }
        }

        // Covers a null Bundle from startDownload, for example an option whose getSuccessResult
        // returns null; such a file was already deleted in the finally block.
        if (data == null) {
            data = new DownloadResult().setError(12).getResult();
        }
        return data;
    }

    /**
     * Downloads with the remaining number of tries; when no tries remain,
     * the given error is returned.
     */
    public Bundle startDownload(String path, File savePath, int remainTries, int connectError) {
        Bundle data = null;
        // connectError is the code reported once tries run out: download passes 0, and retries
        // pass 1 after a read timeout, 2 after a connect timeout and 4 after a size mismatch;
        // entering with remainTries 1 makes no request.
        remainTries -= 1;

        if (remainTries == 0) {
            data = new DownloadResult().setError(connectError).getResult();
            return data;
        }
        int error;
        HttpURLConnection urlconnection = null;

        try {
            URL url = new URL(path);
            urlconnection = (HttpURLConnection) url.openConnection();
            urlconnection.setReadTimeout(mSocketTimeOut);
            urlconnection.setConnectTimeout(mConnectTimeOut);
            // A timeout during connect() is rethrown as ConnectTimeoutException so it is retried
            // in the connect-timeout branch; timeouts while reading the status or body reach the
            // SocketTimeoutException branch instead.
            try {
                urlconnection.connect();
            } catch (SocketTimeoutException e) {
                throw new ConnectTimeoutException(e.getMessage());
            }
            int codeState = urlconnection.getResponseCode();
            if (codeState == HttpURLConnection.HTTP_OK) {
                int dataSize = urlconnection.getContentLength();
                // With overwrite off, a file whose length already equals Content-Length is kept,
                // the body is not read and the result is setNone rather than success;
                // getContentLength returns -1 when unknown, which never matches, so such files are
                // always fetched.
                if (!mOption.isOverwrite() && checkFile(savePath, dataSize)) {
                    LogUtils.d(mOption.getTag(),
                            "File is exist, path=" + savePath.getAbsolutePath());
                    data = new DownloadResult().setNone().getResult();
                } else if (mOption.isNeedEncrypto()) {
                    if (saveEncryptString(urlconnection, savePath)) {
                        data = mOption.getSuccessResult();
                    } else {
                        data = new DownloadResult().setError(12)
                                                           .getResult();
                    }
                } else if (!saveFile(urlconnection, savePath, dataSize)) {
                    data = new DownloadResult().setError(7)
                                               .getResult();
                } else if (checkFile(savePath, dataSize)) {
                    data = mOption.getSuccessResult();
                } else {
                    LogUtils.d(mOption.getTag(),
                            "File size incorrect, retry time remain " + remainTries);
                    data = startDownload(path, savePath, remainTries, 4);
                }
            } else {
                data = new DownloadResult().setError(3)
                                           .setServerStatus(codeState).getResult();
            }
            return data;
        } catch (SocketTimeoutException e) {
            LogUtils.d(mOption.getTag(), "Socket timeout, retry time remain " + remainTries);
            finishConnect(urlconnection);
            mSocketTimeOut += 1000;
            data = startDownload(path, savePath, remainTries, 1);
            return data;
        } catch (ConnectTimeoutException e) {
            LogUtils.d(mOption.getTag(), "Connect timeout, retry time remain " + remainTries);
            finishConnect(urlconnection);
            mConnectTimeOut += 1000;
            data = startDownload(path, savePath, remainTries, 2);
            return data;
        } catch (SSLPeerUnverifiedException e) {
            error = 5;
            LogUtils.d(TAG, "SSL Unverify url=" + path);
        } catch (UnknownHostException e) {
            error = 10;
            e.printStackTrace();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            error = 14;
        } catch (EOFException e2) {
            e2.printStackTrace();
            error = 15;
        } catch (ObjectStreamException e3) {
            e3.printStackTrace();
            error = 16;
        } catch (IOException e4) {
            e4.printStackTrace();
            error = 6;
            // An I/O failure whose message names EHOSTUNREACH, the POSIX unreachable-host errno,
            // is reported as 11 instead of 6.
            if (e4.getMessage() != null && e4.getMessage().contains("EHOSTUNREACH")) {
                error = 11;
            }
        } catch (CryptoException e) {
            e.printStackTrace();
            data = new DownloadResult().setError(13)
                                       .getResult();
            return data;
        } finally {
            // This runs on every exit, including after a recursive retry has returned, so the
            // connection opened at this level is disconnected.
            finishConnect(urlconnection);
        }
        // Only the catch branches that set error reach this point, since the try block and the
        // remaining branches all return.
        data = new DownloadResult().setError(error).getResult();
        return data;
    }

    /**
     * Copies the response body to savePath and returns true when the stream ends; a read or write
     * error propagates as IOException to startDownload. Only ContentZipOption downloads report
     * progress and honour cancel.
     */
    private boolean saveFile(HttpURLConnection connect, File savePath, int totalSize)
            throws IOException {
        InputStream in = new BufferedInputStream(connect.getInputStream());
        FileOutputStream out = new FileOutputStream(savePath);
        BufferedOutputStream bos = new BufferedOutputStream(out);
        try {
            int size = 0;
            // 512 KiB read buffer; each chunk is flushed straight to the file.
            byte data[] = new byte[524288];
            if (mOption instanceof ContentZipOption) {
                int dataSize = 0;
                int percentage = 0, oldPer = 0;
                while ((size = in.read(data)) != -1) {
                    // Cancel is noticed only after a read returns, and the chunk just read is
                    // discarded; the streams are closed here and again by finishFile before false
                    // is returned.
                    if (mCancelDownload) {
                        in.close();
                        bos.close();
                        out.close();
                        return CANCEL;
                    }
                    bos.write(data, 0, size);
                    bos.flush();
                    dataSize += size;
                    percentage = getPercentage(dataSize, totalSize);
                    // When the percentage rises, the previous value is reported, so reports lag
                    // one step and the call after the loop sends the last value. With 1,000,000
                    // bytes read as 524288 then 475712: 52 > 0 reports 0, 100 > 52 reports 52, and
                    // after the loop 100 is reported.
                    if (percentage > oldPer) {
                        callbackProgess(oldPer);
                        oldPer = percentage;
                    }
                }
                callbackProgess(oldPer);
            } else {
                while ((size = in.read(data)) != -1) {
                    bos.write(data, 0, size);
                    bos.flush();
                }
            }
            return true;
        } finally {
            finishFile(in, bos, out);
        }
    }

    /**
     * Reads the whole body as text and has CVCryptoManager encrypt it into savePath. Any result
     * other than 1 becomes CryptoException (error 13 upstream), and an empty body, or null from a
     * failed read, becomes IOException (error 6).
     */
    private boolean saveEncryptString(HttpURLConnection connect, File savePath)
            throws IOException, CryptoException {
        String content = getStringFromInputStream(connect.getInputStream());
        if (!TextUtils.isEmpty(content)) {
            CVCryptoManager manager = new CVCryptoManager();
            int result = manager.encrypt(mContext, content, savePath.getAbsolutePath());
            if (result != 1) {
                throw new CryptoException("Excrypto error...");
            } else {
                LogUtils.d(TAG, "encrypt result = " + result);
                return true;
            }
        } else {
            throw new IOException("#Download index string is empty or null.");
        }
    }

    /**
     * A read error is swallowed and null is returned.
     */
    private String getStringFromInputStream(InputStream is) {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            // readLine drops line terminators, so lines are joined with no separator; the reader
            // uses the platform default charset.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * null is accepted because the connection may never have been opened, and disconnect failures
     * are ignored so cleanup never replaces the real outcome.
     */
    private void finishConnect(HttpURLConnection urlconnection) {
        if (urlconnection != null) {
            try {
                urlconnection.disconnect();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Closes the input first, then flushes and closes the buffered stream before its
     * FileOutputStream; the first exception skips the remaining closes and is ignored.
     */
    private void finishFile(InputStream in, BufferedOutputStream bos, FileOutputStream out) {
        try {
            if (in != null)
                in.close();
            if (bos != null){
                bos.flush();
                bos.close();
            }
            if (out != null)
                out.close();
        } catch (Exception e) {
        }
    }

    /**
     * True only when the file exists and its length equals size; a size of -1 for an unknown
     * Content-Length never matches.
     */
    protected boolean checkFile(File file, int size) {
        LogUtils.d(mOption.getTag(), "Download image file size : " + size);
        return (!file.exists() || file.length() != size) ? false : true;
    }

    /**
     * Routes to callbackSUCCESS only when the bundle has a "success" key; a null bundle or any
     * other bundle goes to callbackFail, null included. Nothing is sent after removeCallback.
     */
    public void callback(Bundle data) {
        if (mCallback != null){
            if (data != null && data.containsKey("success")) {
                mCallback.callbackSUCCESS(data);
            } else {
                mCallback.callbackFail(data);
            }
        }
    }

    /**
     * Returns its argument unchanged; with no callback set it only returns.
     */
    public int callbackProgess(int percentage) {
        if (mCallback != null) {
            Bundle data = new Bundle();
            data.putInt("progress", percentage);
            mCallback.callbackProgress(data);
        }
        return percentage;
    }

    /**
     * Integer percentage by float division, capped at 100, and 0 when either size is 0. A
     * totalSize of -1 gives negative values, for example 524288 bytes gives -52428800, so progress
     * never rises during the copy.
     */
    private int getPercentage(int dataSize, int totalSize) {
        int per = 0;
        if (dataSize != 0 && totalSize != 0) {
            per = (int) (((float) dataSize / totalSize) * 100);
            if (per > 100) {
                per = 100;
            }
        }
        return per;
    }

    /**
     * Releases the lock before closing the channel; each step is skipped when the lock is already
     * invalid or the channel already closed, and an IOException is only logged.
     */
    private void releaseLock(FileLock fl, RandomAccessFile writeFile) {
        try{
            if (fl != null && fl.isValid()) {
               fl.release();
            }
            if (writeFile != null && writeFile.getChannel().isOpen()) {
                writeFile.getChannel().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only sets the flag: it takes effect inside saveFile for content-zip downloads, while other
     * downloads run to completion.
     */
    public void cancel() {
        LogUtils.i(mOption.getTag(), "Cancel downloading item:" + mOption.getID());
        mCancelDownload = true;
    }

    public String getID() {
        return mOption.getID();
    }

    /**
     * Stops all later result and progress callbacks from this runnable; the download itself
     * continues.
     */
    public void removeCallback(){
        mCallback = null;
    }

    /**
     * Strategy set by each setXxxOption: getID and getTag label cancellation and logs, isOverwrite
     * and isNeedEncrypto steer startDownload, getSuccessResult is the Bundle returned on success,
     * and runOption is what run() executes.
     */
    public static abstract class DownloadOption {
        public abstract String getID();
        public abstract String getTag();
        public abstract Bundle getSuccessResult();
        public abstract boolean isNeedEncrypto();
        public abstract boolean isOverwrite();
        public abstract void runOption();
    }
}
