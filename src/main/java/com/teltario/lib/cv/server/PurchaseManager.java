/*
 * Fetches the purchase list from the server on a background thread and delivers it through a
 * Handler. getPurchaseList starts a thread that builds email and packageName params and POSTs
 * them. A 200 reply is streamed into purchaselist.json under CVUtils.getFilePath; the
 * ContentParser then supplies a PurchasedList, which is posted to the listener. One shared
 * instance holds the context, parser and handler that the first call to get supplies.
 */
package com.teltario.lib.cv.server;

import android.content.Context;
import android.os.Handler;

import com.teltario.lib.cv.Constants;
import com.teltario.lib.cv.parse.ContentParser;
import com.teltario.lib.cv.parse.model.PurchasedList;
import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class PurchaseManager {
        /**
         * The file where the raw server reply is saved before the parser is asked for the list.
         */
        private String mPurchasePath;
        private Context mContext;
        private ContentParser mParser;
        /**
         * The Handler binds to the Looper of the thread that builds the instance. The first get()
         * call must therefore come from a thread that has a Looper, or construction throws.
         */
        private Handler mHandler ;

        /**
         * volatile, set only inside the synchronized get().
         */
        private static volatile PurchaseManager mInstance;

        /**
         * Timeouts come from Constants.Download.
         */
        private int mSocketTimeOut = Constants.Download.SOCKET_TIMEOUT;
        private int mConnectTimeOut = Constants.Download.CONNECT_TIMEOUT;

        private PurchaseManager(Context mContext, ContentParser mParser){
            this.mContext = mContext;
            this.mParser = mParser;
            this.mHandler = new Handler();

            mPurchasePath = new StringBuilder(String.valueOf(CVUtils.getFilePath(mContext))).append("/").append("purchaselist.json").toString();
        }

        /**
         * After the first call, the arguments are ignored and the existing instance is returned.
         */
        public static synchronized PurchaseManager get(Context mContext, ContentParser mParser){
            if(mInstance == null)
                mInstance = new PurchaseManager(mContext, mParser);

            return mInstance;
        }


        /**
         * Returns at once. The result arrives later through the listener.
         */
        public void getPurchaseList(final onPurchaseGetListener listener){
            downloadPurchasePOST(listener);

        }

        private void downloadPurchasePOST(final onPurchaseGetListener listener){

             // Each call starts a new thread.
             new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> params = new HashMap<>();
                    // Uses a HashMap, so the order of the two fields in the request body is not
                    // fixed.
                    params.put(Parameters.MAIL, CVUtils.getFirstGoogleAccountEmail(mContext));
                    params.put(Parameters.PACKAGE, mContext.getPackageName());
                    requestServerPurchase(params, listener);
                }
            }).start();
        }



        /**
         * Runs on the worker thread started by downloadPurchasePOST.
         */
        private void requestServerPurchase(Map<String, String> params, final onPurchaseGetListener listener){
            HttpsURLConnection urlConnection  = null;
            StringBuffer stringBuffer = getRequestData(params, "UTF-8");
            // Uses the default charset. The values are already URL-encoded ASCII, so
            // Content-Length equals the body length.
            byte[] mData = stringBuffer.toString().getBytes();
            try {
                URL u = new URL("/getPurchased");
                urlConnection = (HttpsURLConnection) u.openConnection();
                urlConnection.setReadTimeout(mSocketTimeOut);
                urlConnection.setConnectTimeout(mConnectTimeOut);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; accept-charset=utf-8");
                urlConnection.setRequestProperty("Content-Length", String.valueOf(mData.length));
                urlConnection.setRequestProperty( "Content-Language", "en-us" );
                urlConnection.setUseCaches(false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // The socket factory must be set before getOutputStream, because that call opens
                // the connection.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                urlConnection.setSSLSocketFactory(sc.getSocketFactory());

                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(mData);

                // On a non-200 status, the listener gets an empty PurchasedList, called directly
                // on this worker thread rather than through mHandler. The early return skips the
                // parser, and finally still disconnects.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    //Error (ex, 403, 404, etc.) , send to UI to notify invalid.
                    urlConnection.disconnect();

                    listener.onResult(new PurchasedList());

                    return;
                }
                LogUtils.d("ABu", "OK");
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                // Replaces any earlier contents of purchaselist.json with the new reply.
                FileOutputStream fos = new FileOutputStream(mPurchasePath);

                BufferedOutputStream bos = new BufferedOutputStream(fos);
                // Copy buffer of 524288 bytes (512 × 1024). The loop copies until read returns -1.
                byte data[] = new byte[524288];
                int count;
                while ((count = in.read(data)) != -1) {
                    bos.write(data, 0, count);
                }

                urlConnection.disconnect();
                in.close();
                bos.flush();
                bos.close();
                fos.close();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, including the early return for a non-200 status.
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Reached after a successful download or after a caught exception.
            final PurchasedList list = mParser.getPurchaseList();

            // Posting through mHandler runs onResult on the Looper thread that created this
            // manager.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(list);
                }
            });


        }

        private StringBuffer getRequestData(Map<String, String> params, String code){
            StringBuffer stringBuffer = new StringBuffer();
            try
            {
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    stringBuffer.append(entry.getKey())
                            .append("=").append(URLEncoder.encode(entry.getValue(), code))
                            .append("&");
                }
                stringBuffer.deleteCharAt(stringBuffer.length() - 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return stringBuffer;
        }

        /**
         * onResult receives either the parsed list or an empty PurchasedList.
         */
        public interface onPurchaseGetListener{
            void onResult(PurchasedList list);
            void onError();
        }
}
