/*
 * Reports content-use or content-download events for a purchase to an analytics endpoint.
 * feedbackSwyftMedia checks the event name, then an AsyncTask builds a GET query from the token,
 * the app, the event, the purchase SKU and a timestamp. httpGet sends that request, reads the
 * response and discards it.
 */
package com.teltario.themeapp.util;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.teltario.lib.purchase.iab.Purchase;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;

public class SwyftMediaUtils {

    private static final String SWYFTMEDIA_TOKEN = "YOUR_TOKEN";
    private static final String SWYFTMEDIA_APP = "YOUR_APP_ID";
    private static final String SWYFTMEDIA_SERVER_ID = "";
    private static final String SWYFTMEDIA_SERVER_PW = "";
    private static final String SWYFTMEDIA_ENDPOUINT
            = "https://analytics-dev.example/v1/analytics";

    public void feedbackSwyftMedia(Purchase purchase, String cotentEvent) {
        // Returns silently for a null purchase or for any event other than exactly useContent or
        // downloadContent, the SwyftContentEvent values; matches requires the whole string to fit.
        if (purchase == null || TextUtils.isEmpty(cotentEvent)
                || !cotentEvent.matches("useContent|downloadContent")) {
            return;
        }
        new AsyncSwyftMedia().execute(purchase, cotentEvent);
    }

    private void httpGet(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            InputStream in = connection.getInputStream();
            InputStreamReader isw = new InputStreamReader(in);

            // The body is drained and ignored; only sending the request matters.
            int data = isw.read();
            while (data != -1) {
                data = isw.read();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If building the URL fails before connection is assigned, disconnect is called on
            // null, and this catch absorbs the resulting exception.
            try {
                connection.disconnect();
            } catch (Exception e) {
                // Do nothing
            }
        }
    }

    private String getTimeStamp() {
        java.util.Date date = new java.util.Date();
        // Timestamp.toString gives the local time as yyyy-mm-dd hh:mm:ss.fffffffff.
        Timestamp ts = new Timestamp(date.getTime());
        return ts.toString();
    }

    public class SwyftContentEvent {
        public static final String DOWNLOAD_CONTENT = "downloadContent";
        public static final String USE_CONTENT = "useContent";
    }

    class AsyncSwyftMedia extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... param) {

            // Arguments arrive in the order feedbackSwyftMedia passed them: the purchase first,
            // then the event.
            Purchase purchase = (Purchase) param[0];
            String cotentEvent = (String) param[1];
            String swyftMediaRequest = SWYFTMEDIA_ENDPOUINT + "?token=" + SWYFTMEDIA_TOKEN
                    + "&app=" + SWYFTMEDIA_APP + "&data.event=" + cotentEvent + "&data.brand="
                    + "ASUS" + "&data.pack=" + purchase.getSku() + "&data.time="
                    + getTimeStamp();
            httpGet(swyftMediaRequest);

            return null;
        }
    }
}
