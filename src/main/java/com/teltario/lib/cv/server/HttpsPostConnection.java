/*
 * Sends a form-encoded HTTPS POST to an endpoint chosen by a type code and returns the response
 * body as text. post() picks the endpoint, opens a connection through getPOSTHttpsConn, adds a
 * SHA-1 "hash" pair with appendSHA1, writes the encoded params, and reads the reply with
 * getStringFromInputStream. The optional OnHttpsRespond callback gets the reply before post()
 * returns it. The params list is shared state, because appendSHA1 adds to the same list the caller
 * passed in.
 */
package com.teltario.lib.cv.server;

import com.teltario.lib.cv.Constants;
import com.teltario.lib.cv.utils.CVUtils;
import com.teltario.lib.cv.utils.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpsPostConnection {
    //Define type
    public static final int TYPE_NOT_DEF = 0;
    /**
     * TYPE_VERIFY selects the verifyPurchase endpoint and TYPE_GET_LIST selects getPurchased.
     * TYPE_NOT_DEF or any other value leaves no connection, so post() returns null.
     */
    public static final int TYPE_VERIFY = 1;
    public static final int TYPE_GET_LIST = 2;

    private int mType = TYPE_NOT_DEF;

    /**
     * Optional. When set, it is called on the thread running post(), before the connection is
     * disconnected.
     */
    private OnHttpsRespond mOnHttpsRespond;

    public static final String TAG = "HttpsPostConnection";
    public static final String TAG_Err = TAG + "-Err";

    /**
     * Caller-owned list that post() changes by adding a "hash" pair.
     */
    private List<NameValuePair> mParams;

    public interface OnHttpsRespond{
         void onRespond(String jsonString);
    }

    /**
     * Same as the three-argument form with no callback.
     */
    public HttpsPostConnection(int type, List<NameValuePair> params){
        this(type, params, null);
    }

    public HttpsPostConnection(int type, List<NameValuePair> params, OnHttpsRespond mOnHttpsRespond){
        mType = type;
        mParams = params;
        this.mOnHttpsRespond = mOnHttpsRespond;
    }

    /**
     * Blocks the calling thread for all network I/O. Returns the response body, or null if there
     * is no connection, the params are null, or any exception is thrown.
     */
    public String post(){
        HttpsURLConnection urlConnection = null;
        try {
            switch (mType){
                case TYPE_NOT_DEF:
                    break;
                case TYPE_VERIFY:
                    urlConnection = getPOSTHttpsConn(new URL("/verifyPurchase"));
                    break;
                case TYPE_GET_LIST:
                    urlConnection = getPOSTHttpsConn( new URL("/getPurchased"));
                    break;
            }

            if(urlConnection != null && mParams != null){
                OutputStream os =  urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The hash covers the encoded params before they are written. For params a=1 the
                // hashed text is "a=1" and the body sent is "a=1&hash=<sha1>".
                appendSHA1();
                writer.write(getRequestData(mParams));
                writer.flush();
                writer.close();

                urlConnection.connect();
                // Lines are joined without separators, so a multi-line reply arrives as one line.
                String respond = getStringFromInputStream(urlConnection.getInputStream());
                if(mOnHttpsRespond != null)
                    mOnHttpsRespond.onRespond(respond);

                urlConnection.disconnect();

                return respond;
            } else {
                LogUtils.e(TAG, "Connection init fail");
            }

        } catch (Exception e) {
            // Catches every exception but logs a specific message for only five types. Each
            // message names verifyPurchase, whatever mType is.
            if(e instanceof MalformedURLException ){
                LogUtils.e(TAG, "Catch MalformedURLException in verifyPurchase");
            } else if(e instanceof IOException) {
                LogUtils.e(TAG, "Catch IOException in verifyPurchase");
            } else if(e instanceof NoSuchAlgorithmException) {
                LogUtils.e(TAG, "Catch NoSuchAlgorithmException in verifyPurchase");
            } else if(e instanceof KeyManagementException) {
                LogUtils.e(TAG, "Catch KeyManagementException in verifyPurchase");
            } else if(e instanceof NullPointerException) {
                LogUtils.e(TAG, "Catch NullPointerException in verifyPurchase");
            }
            // Stack traces are printed only when Constants.DEBUG is set.
            if(Constants.DEBUG) e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses a fresh TLS context built with the platform's default key and trust managers. doOutput
     * must be true, because post() calls getOutputStream on this connection.
     */
    private HttpsURLConnection getPOSTHttpsConn(URL url) throws IOException, KeyManagementException, NoSuchAlgorithmException {

        HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();

        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(null, null, new SecureRandom());
        urlConnection.setSSLSocketFactory(sc.getSocketFactory());

        // Timeouts come from Constants.SERVER, not from Constants.Download as PurchaseManager
        // uses.
        urlConnection.setReadTimeout(Constants.SERVER.SOCKET_TIMEOUT);
        urlConnection.setConnectTimeout(Constants.SERVER.CONNECT_TIMEOUT);

        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; accept-charset=utf-8");
        urlConnection.setRequestProperty( "Content-Language", "en-us" );

        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);
        urlConnection.setDoOutput(true);

        return urlConnection;
    }

    /**
     * Hashes the URL-encoded form of the current params with CVUtils.encryptToSHA1 and adds the
     * result as "hash". URLEncoder output is ASCII, so the default charset used by getBytes does
     * not change the bytes hashed.
     */
    private void appendSHA1(){
        String oriString = null;
        try {
            oriString = getRequestData(mParams);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if(oriString != null){
            mParams.add(new BasicNameValuePair("hash", CVUtils.encryptToSHA1(oriString.getBytes())));
        } else {
            LogUtils.e(TAG_Err, "appendSHA1 can not generate sha1 (oriString is null).");
        }
    }

    /**
     * Encodes each name and value as UTF-8 and joins the pairs with "&". [(a,"x y"),(b,"1")] gives
     * "a=x+y&b=1". It needs at least one pair, because with none deleteCharAt(-1) throws
     * StringIndexOutOfBoundsException.
     */
    private String getRequestData(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for(NameValuePair pair : params){
            result.append(URLEncoder.encode(pair.getName(), "UTF-8")).append("=").append(URLEncoder.encode(pair.getValue(), "UTF-8")).append("&");
        }
        result.deleteCharAt(result.length() - 1);
        // The full body, including any hash, is logged at debug level.
        LogUtils.d(TAG, "getRequestData result = " + result.toString());
        return result.toString();
    }


    /**
     * Reads the stream with the platform default charset. An IOException stops reading and returns
     * the text gathered so far.
     */
    private static String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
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
}
