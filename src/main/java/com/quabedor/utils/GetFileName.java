package com.quabedor.utils;

import android.os.AsyncTask;
import android.webkit.URLUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the server for a download's file name, from its Content-Disposition, its type and the
 * URL it ends at after redirects. Gives "" when the server can't be asked.
 */
public class GetFileName extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setInstanceFollowRedirects(true);
            connection.connect();
            connection.getResponseCode();
            return URLUtil.guessFileName(connection.getURL().toString(),
                    connection.getHeaderField("Content-Disposition"), connection.getContentType());
        } catch (Exception e) {
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
