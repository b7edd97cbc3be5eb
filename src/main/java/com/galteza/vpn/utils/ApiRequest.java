/*
 * Posts a JSON body to a path under the API base address on a background thread and hands the
 * parsed reply to a listener on the main thread. Callers chain setUrl, setParams, optionally
 * setUserAgent and setListener, then call post; setParams must come first, since doInBackground
 * writes mRequest as the body. doInBackground keeps the raw reply text only on HTTP 200, and
 * onPostExecute parses it, passing null to the listener when the text is missing or not a JSON
 * object. Replies to the login and register paths also set or clear a token shared by all
 * instances, which isTokenValid reads.
 */
package com.galteza.vpn.utils;

import android.content.Context;
import android.net.TrafficStats;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends POST requests with a JSON body to the API server
 */

public class ApiRequest extends AsyncTask<Void, Void, Void> {

    /**
     * onPostExecute compares mUrl with these paths, so they must match the value given to setUrl
     * after its leading slash is removed.
     */
    public static final String REGISTER = "register";
    public static final String LOGIN = "login";
    /**
     * Used when no api_url setting is stored; the path from setUrl is appended right after it, so
     * its trailing slash separates the two.
     */
    private static final String API_URL = "https://api.example/";

    public interface PostRequestListener {
        void response(JSONObject jsonObject);
    }

    private PostRequestListener mListener;
    private String mUrl;
    private String mUserAgent;
    private String mRequest;
    private String mContentType;
    private String mAnswer;
    private Context mContext;
    /**
     * Static, so every request shares it; only login and register replies change it.
     */
    private static String sToken;

    public ApiRequest(Context context) {
        mContext = context;
    }

    public void post() {
        // Uses the shared thread pool so requests can overlap instead of waiting on the serial
        // default executor; an AsyncTask runs only once, so each request needs a new ApiRequest.
        executeOnExecutor(THREAD_POOL_EXECUTOR);
    }

    public ApiRequest setListener(PostRequestListener listener) {
        mListener = listener;
        return this;
    }

    public ApiRequest setUrl(String url) {
        // Strips one leading slash, so "/login" becomes "login", matches LOGIN and does not double
        // the slash after the base address.
        if (url.startsWith("/"))
            url = url.substring(1);
        mUrl = url;
        return this;
    }

    public ApiRequest setUserAgent(String userAgent) {
        mUserAgent = userAgent;
        return this;
    }

    public ApiRequest setParams(Map<String, ?> params) {
        JSONObject json = new JSONObject();
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String name = iterator.next();
            try {
                // Keys whose value JSONObject.put rejects are skipped; an empty map gives the body
                // "{}".
                json.put(name, params.get(name));
            } catch (Throwable ignored) {
            }
        }
        mRequest = json.toString();
        mContentType = "application/json";
        return this;
    }

    @Override
    protected Void doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            // With no network, returns before connecting; mAnswer stays null, so the listener
            // later receives null.
            if (!Utils.isInet(mContext))
                return null;
            // Tags this thread's socket traffic for TrafficStats accounting.
            TrafficStats.setThreadStatsTag(10000);
            connection = (HttpURLConnection) new URL(AppSettings.getApiUrl(mContext, API_URL) + mUrl)
                    .openConnection();
            // Timeouts are in milliseconds: 30 s to connect and 60 s to read.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(60000);
            connectionOptions(connection);
            // Opening the output stream sends the request, so connectionOptions must run first,
            // because the method and headers cannot change after that.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
            writer.write(mRequest);
            writer.flush();
            writer.close();
            connection.connect();
            int httpResult = connection.getResponseCode();
            // Any status other than 200 leaves mAnswer null and is only logged.
            if (httpResult == HttpURLConnection.HTTP_OK) {
                mAnswer = Utils.inputStreamToString(connection.getInputStream());
            } else {
                Utils.log("HTTP FALSE: " + httpResult + " url: " + mUrl);
            }

        } catch (Throwable e) {
            // Any failure, including a timeout, is logged and swallowed, which also leaves the
            // listener with null.
            Utils.printStackTrace(e);
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (mListener != null) {
            try {
                // Runs on the main thread; a null or non-object answer throws here and falls to
                // the catch branch.
                JSONObject jsonObject = new JSONObject(mAnswer);
                if (LOGIN.equals(mUrl) || REGISTER.equals(mUrl)) {
                    // If the reply has no payload.token, this stores the empty string that
                    // Json.getString returns for a missing path.
                    sToken = Json.getString(jsonObject, "payload", "token");
                }
                mListener.response(jsonObject);
            } catch (Throwable ignored) {
                if (LOGIN.equals(mUrl) || REGISTER.equals(mUrl)) {
                    // A failed login or register drops any earlier token.
                    sToken = null;
                }
                mListener.response(null);
            }
        }
    }

    private void connectionOptions(HttpURLConnection connection) throws ProtocolException {
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);

        // Headers are set only when a value was given, so a request built without setParams sends
        // no Content-Type.
        if (!Utils.isStringEmpty(mUserAgent))
            connection.setRequestProperty("User-Agent", mUserAgent);
        if (!Utils.isStringEmpty(mContentType))
            connection.setRequestProperty("Content-Type", mContentType);
    }

    public static boolean isTokenValid() {
        return !Utils.isStringEmpty(sToken);
    }
}
