package com.teltario.lib.purchase.server;

import com.teltario.lib.purchase.utils.Constants;
import com.teltario.lib.purchase.utils.LogUtils;
import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Posts one JSON body to the verifyPurchase path of a host and returns the response body. Only
 * type 2 is accepted.
 */
public class JsonPostConnection {
    private static final String TAG = JsonPostConnection.class.getSimpleName();

    private String mHost = null;
    private int mType = 0;
    private HttpsPostUtils.OnHttpsRespond mOnHttpsRespond;
    private JsonObject mJObject;

    /**
     * Constructor function for PostConnection.
     *
     * @param host    host address connected to post (SSL)
     * @param type    request type, only purchase verification (2) is supported
     * @param jObject JSON parameters to post.
     */
    public JsonPostConnection(String host, int type, JsonObject jObject) {
        this(host, type, jObject, null);
    }

    /**
     * Constructor function for PostConnection.
     *
     * @param host    host address connected to post (SSL)
     * @param type    request type, only purchase verification (2) is supported
     * @param jObject JSON parameters to post.
     * @param l       {@link HttpsPostUtils.OnHttpsRespond}, called after getting respond from server, null: do nothing.
     */
    public JsonPostConnection(String host, int type, JsonObject jObject, HttpsPostUtils.OnHttpsRespond l) {
        this.mHost = host;
        this.mType = type;
        this.mJObject = jObject;
        this.mOnHttpsRespond = l;
    }

    /**
     * Get HttpsURLConnection (POST) function.
     *
     * @param url URL you want to connect, HttpsURLConnection must be generated.
     * @return Will be return HttpsURLConnection, exception is catched outside.
     * @throws IOException
     * @throws KeyManagementException
     * @throws NoSuchAlgorithmException
     */
    private HttpsURLConnection getPOSTHttpsConn(URL url)
            throws IOException, KeyManagementException,
            NoSuchAlgorithmException {
        HttpsURLConnection conn = null;
        conn = (HttpsURLConnection) url.openConnection();

        SSLContext sc = SSLContext.getInstance("TLS");
        // Null key and trust managers make the context use the platform defaults.
        sc.init(null, null, new SecureRandom());
        conn.setSSLSocketFactory(sc.getSocketFactory());
        // Both timeouts come from Constants.SERVER. A timeout surfaces as an IOException in
        // post().
        conn.setReadTimeout(Constants.SERVER.SOCKET_TIMEOUT);
        conn.setConnectTimeout(Constants.SERVER.CONNECT_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json; accept-charset=utf-8");
        conn.setRequestProperty("Content-Language", "en-us");
        conn.setUseCaches(false);
        conn.setDoInput(true);
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * Post the JSON object to the server's verifyPurchase endpoint.
     *
     * @return respond string from server, or an error json on failure.
     */
    public String post() {
        String json = null;
        // Starts as the generic init failure. This is what gets returned when the JSON body is
        // null.
        int err = 57345;
        String msg = new String("Connection init fail");
        // A null host returns an error body without any network access.
        if (mHost == null) {
            err = 60933;
            msg = new String("Host is null, server function is been disable.");
            return HttpsPostUtils.createErrorJson(err, TAG, msg);
        } else if (!mHost.endsWith("/")) {
            mHost += "/";
        }

        try {
            // Any type other than 2 returns an error body before a connection is opened.
            if (mType != 2) {
                err = 57346;
                msg = new String("Type is not been defined, server function is been disable.");
                return HttpsPostUtils.createErrorJson(err, TAG, msg);
            }

            URL url;
            url = new URL(mHost + "/verifyPurchase");

            HttpsURLConnection conn = null;
            conn = getPOSTHttpsConn(url);


            if ((conn != null) && (mJObject != null)) {
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer =
                        new BufferedWriter(
                                new OutputStreamWriter(os, "UTF-8"));

                // The timestamp must be added before digestAsJson signs it. A false result from
                // digestAsJson is not checked, so the body can go out without "hash".
                HttpsPostUtils.appendTSAsJson(mJObject);
                HttpsPostUtils.digestAsJson(mJObject, TAG);
                // mJObject is changed in place. Posting again overwrites the earlier "timestamp"
                // and "hash" with new values.
                String postData = mJObject.toString();
                LogUtils.d(TAG, "postData = " + postData);
                writer.write(postData);

                writer.flush();
                // Closing the writer finishes the body. getOutputStream has already opened the
                // connection, so connect() does nothing further.
                writer.close();
                conn.connect();

                InputStream is = null;
                // For status 400 and above, getInputStream would throw. Reading the error stream
                // instead returns the server's error body as json.
                int respondCode = conn.getResponseCode();
                if (respondCode >= HttpURLConnection.HTTP_BAD_REQUEST)
                    is = conn.getErrorStream();
                else
                    is = conn.getInputStream();
                json = HttpsPostUtils.getStringFromInputStream(is);
                if (mOnHttpsRespond != null) {
                    // The listener gets the raw body on the calling thread, both for success and
                    // for HTTP error bodies. It is not called when an exception is caught.
                    mOnHttpsRespond.onRespond(json);
                }
                conn.disconnect();
            } else {
                return HttpsPostUtils.createErrorJson(err, TAG, msg);
            }
        } catch (Exception e) {
            // Each exception type maps to its own error code in the returned error body.
            if (e instanceof MalformedURLException) {
                err = 60929;
                msg = new String("Catch MalformedURLException in post");
            } else if (e instanceof IOException) {
                err = 60930;
                msg = new String("Catch IOException in post");
            } else if (e instanceof NoSuchAlgorithmException) {
                err = 60931;
                msg = new String("Catch NoSuchAlgorithmException in post");
            } else if (e instanceof KeyManagementException) {
                err = 60932;
                msg = new String("Catch KeyManagementException in post");
            } else if (e instanceof NullPointerException) {
                err = 60933;
                msg = new String("Catch NullPointerException in post");
            } else {
                err = 60928;
                msg = new String("Catch Other Exception in post");
            }

            if (Constants.DEBUG) e.printStackTrace();
            return HttpsPostUtils.createErrorJson(err, TAG, msg);
        }

        return json;
    }
}
