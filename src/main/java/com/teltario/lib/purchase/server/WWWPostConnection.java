/*
 * Sends one HTTPS form POST to a purchase server and returns either the response body or an error
 * JSON string from HttpsPostUtils.createErrorJson. The constructor stores the host, request type,
 * parameter list, optional callback and context. post() picks the endpoint path from the type and
 * opens a connection set up by getPOSTHttpsConn. It then passes the parameters through
 * HttpsPostUtils.appendParams, digest and getRequestData, writes the result and reads the reply.
 * post() runs the whole exchange on the calling thread, and every call reuses the same parameter
 * list object.
 */
package com.teltario.lib.purchase.server;

import android.content.Context;

import com.teltario.lib.purchase.utils.Constants;
import com.teltario.lib.purchase.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.NameValuePair;

public class WWWPostConnection{
	private static final String TAG = "WWWPostConnection";
	private String mHost = null;
	/**
	 * Request kind, matched in post() against Constants.SERVER.TYPE. Only GET_LIST and VERIFY lead
	 * to a request; every other value yields a TDE error.
	 */
	private int mType = 0;
	private List<NameValuePair> mParams;
	/**
	 * Optional. When null, the response is only returned from post(); otherwise it also receives
	 * the body of each response that was read.
	 */
	private HttpsPostUtils.OnHttpsRespond mOnHttpsRespond;
	private Context mContext;
	
	/**
	 * Convenience constructor with no response callback.
	 */
	public WWWPostConnection(Context context, String host, int type, List<NameValuePair> params){
		this(context, host, type, params, null);
	}
	
	public WWWPostConnection(Context context,String host, int type, List<NameValuePair> params, HttpsPostUtils.OnHttpsRespond httpsRespond){
		this.mHost = host;
		this.mType = type;
		this.mParams = params;
		this.mOnHttpsRespond = httpsRespond;
		this.mContext = context;
	}

	/**
	 * Opens the connection and sets it up for a form POST, with input and output enabled and
	 * caching off. The cast throws ClassCastException for a non-https URL, which post() reports as
	 * UCE. The TLS context is initialised with null key and trust managers, so the platform
	 * defaults apply. Both timeouts come from Constants.SERVER, which makes them 6000 ms each with
	 * the current base values.
	 */
	private HttpsURLConnection getPOSTHttpsConn(URL url) throws IOException,
			KeyManagementException, NoSuchAlgorithmException {

		HttpsURLConnection conn;
		conn = (HttpsURLConnection) url.openConnection();

		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, null, new SecureRandom());
		conn.setSSLSocketFactory(sc.getSocketFactory());

		conn.setReadTimeout(Constants.SERVER.SOCKET_TIMEOUT);
		conn.setConnectTimeout(Constants.SERVER.CONNECT_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; accept-charset=utf-8");
		conn.setRequestProperty("Content-Language", "en-us");
		conn.setUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		return conn;
	}
	
	public String post(){
		String respondString = null;
		if(this.mHost != null){
			HttpsURLConnection conn;
			try {
				URL url = null;
				switch(mType){
					case Constants.SERVER.TYPE.GET_LIST:
					{
						url = new URL(mHost+Constants.SERVER.API_GET_PURCHASE);
						break;
					}
					case Constants.SERVER.TYPE.VERIFY:
					{
						url = new URL(mHost+Constants.SERVER.API_VERIFY);
						break;
					}
					// Returns before any connection is made.
					default:
					{
						return HttpsPostUtils.createErrorJson(Constants.SERVER.Error.TDE, TAG, 
								new String("Type is not been defined, server function is been disable."));
					}
				} 
				conn = getPOSTHttpsConn(url);

				// With a null parameter list nothing is sent, and a CIF error JSON is returned
				// instead.
				if (null != conn && mParams != null) {
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
							new OutputStreamWriter(os, Constants.SERVER.DECODE));
					// The same list object goes through appendParams, then digest, then
					// getRequestData, which builds the body written below.
					HttpsPostUtils.appendParams(mContext, mParams);
					HttpsPostUtils.digest(mParams, TAG);
					String postData = HttpsPostUtils.getRequestData(mParams);
					LogUtils.d(TAG, "postData = " + postData);
					writer.write(postData);

					// Flushing pushes the buffered characters into the connection's output stream,
					// and closing the writer closes that stream too.
					writer.flush();
					writer.close();

					conn.connect();
					
					InputStream is = null;
					// Status codes of 400 and above are read from the error stream. The server's
					// error body then comes back as the result, instead of getInputStream throwing
					// an IOException.
					if(conn.getResponseCode()>=400){
						is = conn.getErrorStream();
					} else {
						is = conn.getInputStream();
					}
							
					respondString = HttpsPostUtils.getStringFromInputStream(is);
					
					LogUtils.d(TAG, "respondString = " + respondString);
					
					// The callback gets the same string that post() returns and is only reached
					// after a response was read. Error JSONs built in this method never reach it.
					if(mOnHttpsRespond != null){
						mOnHttpsRespond.onRespond(respondString);
					}
					conn.disconnect();
					
				} else {
					respondString = HttpsPostUtils.createErrorJson(Constants.SERVER.Error.CIF, TAG, 
							new String("Connection init fail"));
				}
			} catch (Exception e) {
				// Any failure becomes an error JSON instead of propagating. MalformedURLException
				// has to be tested before IOException because it is a subclass; otherwise it would
				// be reported as IOE. Anything not listed keeps UCE.
				int errorCode = Constants.SERVER.Error.UCE;
				String errorMessage = null;
				if (e instanceof MalformedURLException) {
					errorCode = Constants.SERVER.Error.MURLE;
					errorMessage = new String("Catch MalformedURLException in post");
				} else if (e instanceof IOException) {
					errorCode = Constants.SERVER.Error.IOE;
					errorMessage = new String("Catch IOException in post");
				} else if (e instanceof NoSuchAlgorithmException) {
					errorCode = Constants.SERVER.Error.NSAE;
					errorMessage = new String("Catch NoSuchAlgorithmException in post");
				} else if (e instanceof KeyManagementException) {
					errorCode = Constants.SERVER.Error.KME;
					errorMessage = new String("Catch KeyManagementException in post");
				} else if (e instanceof NullPointerException) {
					errorCode = Constants.SERVER.Error.NPE;
					errorMessage = new String("Catch NullPointerException in post");
				} else {
					errorMessage = new String("Catch Other Exception in post");
				}
				if (Constants.DEBUG) {
					e.printStackTrace();
				}
				respondString = HttpsPostUtils.createErrorJson(errorCode, TAG, 
						errorMessage);
			}
		} else {
			// A null host is reported with the NPE code without touching the network.
			respondString = HttpsPostUtils.createErrorJson(Constants.SERVER.Error.NPE, TAG, 
					new String("Host is null, server function is been disable."));
		}
		return respondString;
	}
}
