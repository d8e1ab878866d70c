/*
 * Helpers for building and reading server requests. They append a timestamp, client version
 * details and a hash to parameter lists or JSON objects, encode a parameter list into a
 * name=value&name=value string, read a response body into text, and build an error JSON in the
 * server's reply shape. The hash covers only what is present when it is computed, so it has to be
 * added after the other parameters. Most methods are static synchronized, so those calls are
 * serialized on the class.
 */
package com.teltario.lib.purchase.server;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.teltario.lib.cv.crypto.CVCryptoManager;
import com.teltario.lib.purchase.utils.LogUtils;
import com.teltario.lib.purchase.utils.PMUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpsPostUtils {
    /**
     * Receives the raw response text once a reply has been read.
     */
    public interface OnHttpsRespond {
        void onRespond(String respond);
    }

    /**
     * Append timestamp and client version parameters.
     *
     * @param list        appended parameters
     */
    public static synchronized void appendParams(Context context, List<NameValuePair> list) {
        // The timestamp goes in first, then apkVersion, sdkVersion and modelName. This order
        // carries through to the encoded string and to any hash later computed from it.
        appendTS(list);
        appendClientVersion(context, list);
    }

    private static synchronized void appendTS(List<NameValuePair> list) {
        // The timestamp is the device clock in milliseconds, written as a decimal string; a null
        // list is skipped silently.
        long ts = System.currentTimeMillis();
        if (list != null)
            list.add(new BasicNameValuePair("timestamp", String.valueOf(ts)));
    }

    public static synchronized void appendTSAsJson(JsonObject jObject) {
        // Same value as appendTS, but stored as a JSON string property so that digestAsJson can
        // read it back with getAsString.
        long ts = System.currentTimeMillis();
        if (jObject != null)
            jObject.addProperty("timestamp", String.valueOf(ts));
    }

    /**
     * When connecting to server, we need to attach client info for server to analyze devices version.
     *
     * @param context client should export its application context to get versionName
     * @param list    appended APK version, SDK version & model name.
     */
    private static synchronized void appendClientVersion(Context context, List<NameValuePair> list) {
        // A null list is skipped without error, matching appendTS.
        if (list != null) {
            list.add(new BasicNameValuePair("apkVersion", PMUtils.getVersionName(context)));
            list.add(new BasicNameValuePair("sdkVersion", PMUtils.getSDKVersionName(context)));
            list.add(new BasicNameValuePair("modelName", Build.MODEL));
        }
    }

    /**
     * Generate hash as additional parameter.
     *
     * @param list list of NameValuePair, model, appVer, lang, ... will be generated as parameter for post request.
     * @return generate successful return true, otherwise false.
     * @throws UnsupportedEncodingException
     */
    public static synchronized boolean digest(List<NameValuePair> list,
                                              String tag) throws UnsupportedEncodingException {
        // Returns false and adds nothing when the list is null, when the encoded string is empty,
        // or when the crypto helper returns an empty digest. A hash pair is appended only on
        // success.
        if (list == null)
            return false;

        // The hash input is every pair currently in the list, in order and percent-encoded. For
        // example, pairs (a, "x y") and (b, "1") give a=x%20y&b=1.
        String ori = getRequestData(list);
        if (TextUtils.isEmpty(ori)) {
            LogUtils.e(tag, "digest can not generate hash string (oriString is null).");
            return false;
        } else {
            CVCryptoManager cryptMgr = new CVCryptoManager();
            String digest = cryptMgr.digest(ori);
            if (TextUtils.isEmpty(digest)) {
                LogUtils.e(tag, "digest create fail (digset is null).");
                return false;
            } else {
                // The hash pair goes last and is not part of the string it was computed from.
                list.add(new BasicNameValuePair("hash", digest));
                return true;
            }
        }
    }

    public static synchronized boolean digestAsJson(JsonObject jObject, String tag) throws UnsupportedEncodingException {
        if (jObject == null)
            return false;

        // Only these three properties feed the hash; any other properties in the object are left
        // out of it.
        String email = getStringFromJObject(jObject, "email");
        String packageName = getStringFromJObject(jObject, "packageName");
        String ts = getStringFromJObject(jObject, "timestamp");
        // If any of the three is missing, the method returns false and the object gets no hash.
        if ((email == null) || (packageName == null) || (ts == null)) {
            return false;
        }

        // Values are inserted unencoded and in a fixed key order. For example, email a@b,
        // packageName p and timestamp 5 give email=a@b&packageName=p&timestamp=5.
        String ori = String.format("%s=%s&%s=%s&%s=%s",
                "email", email,
                "packageName", packageName,
                "timestamp", ts);

        if (TextUtils.isEmpty(ori)) {
            LogUtils.e(tag, "digest can not generate hash string (oriString is null).");
            return false;
        } else {
            CVCryptoManager cryptMgr = new CVCryptoManager();
            String digest = cryptMgr.digest(ori);
            if (TextUtils.isEmpty(digest)) {
                LogUtils.e(tag, "digest create fail (digset is null).");
                return false;
            } else {
                // The hash is stored as a string property next to the fields it covers.
                jObject.addProperty("hash", digest);
                return true;
            }
        }
    }

    /**
     * Get request parameter from {@link NameValuePair} list.
     *
     * @param list list of NameValuePair
     * @return parameter for post()
     * @throws UnsupportedEncodingException
     */
    public static synchronized String getRequestData(List<NameValuePair> list)
            throws UnsupportedEncodingException {
        if (list == null)
            return null;

        // Each name and value is percent-encoded with Uri.encode and followed by an ampersand.
        StringBuilder encodedParams = new StringBuilder();
        for (NameValuePair nvp : list) {
            encodedParams.append(Uri.encode(nvp.getName()));
            encodedParams.append("=");
            encodedParams.append(Uri.encode(nvp.getValue()));
            encodedParams.append("&");
        }
        // Removes the ampersand left after the last pair.
        encodedParams.deleteCharAt(encodedParams.length() - 1);

        return encodedParams.toString();
    }

    /**
     * Read all lines from the input stream and join them into one string.
     *
     * @param is resource
     * @return buffer string
     */
    public static synchronized String getStringFromInputStream(InputStream is) {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        try {

            // The reader uses the platform default charset.
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                // Line breaks are dropped, so a body with several lines comes back as a single
                // line.
                sb.append(line);
            }

        } catch (IOException e) {
            // On a read error, the text collected so far is still returned.
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the given stream.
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
     * Builds a failure reply in the same shape the server sends: success 0, an empty result array,
     * and an error with a code and message. Callers can then treat it like a real reply.
     */
    public static String createErrorJson(int errCode, String tag, String msg) {
        String errorJson = null;
        // A null message is replaced by a fixed text, and the code is forced to a fixed value.
        if (msg == null) {
            errCode = 60933;
            msg = new String("Can not create error json (message is null)");
        }
        // init error json
        errorJson = String.format(
                "{\"success\":0,\"result\":[],\"error\":{\"errorCode\":\"%d\",\"message\":%s}}",
                errCode,
                new JsonPrimitive(msg).toString());

        // Every error built here is also logged under the caller's tag.
        LogUtils.e(tag, msg);
        return errorJson;
    }

    /**
     * Returns null when the object or the key is absent; a present value is read with getAsString.
     */
    private static String getStringFromJObject(JsonObject jObj, String key) {
        String msg = null;
        if (jObj != null) {
            JsonElement jEle = jObj.get(key);
            if (jEle != null) {
                msg = jEle.getAsString();
            }
        }
        return msg;
    }
}
