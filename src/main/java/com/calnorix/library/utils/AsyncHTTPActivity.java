package com.calnorix.library.utils;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CacheResponse;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches a page on a background thread and saves it as CalnorixPlayer.html in the app's files
 * folder. It then hands callback_ the saved file path, an empty string, or an error message.
 */
public class AsyncHTTPActivity extends AsyncTask<String, Void, String> {

    public static final String TAG = "AsyncHTTPActivity";
    private static final boolean DEBUG = false;

    private static final String CALNORIX_PLAYER_HTML_FILE_NAME = "CalnorixPlayer.html";

    public Context mContext;

    public interface Callback {
        void onResponse(String result);
    }

    /**
     * Must be set before execute(): onPostExecute and onCancelled call it without a null check.
     */
    public Callback callback_;

    public AsyncHTTPActivity(Context context) {
        mContext = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        String result;

        try {
            // Only the first URL argument is used.
            result = downloadUrl(urls[0]);
        } catch (IOException e) {
            // The callback then receives this message instead of a file path.
            result = "Unable to retrieve web page. URL may be invalid.";
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        callback_.onResponse(result);
    }

    @Override
    protected void onCancelled(String result) {
        // A cancelled task reports an empty string.
        callback_.onResponse("");
    }


    private String downloadUrl(String myurl) throws IOException {
        String response = "";

        URL requestUrl = null;
        URI requestUri = null;
        String eTag = null;
        // getInstalled() returns null when no response cache is installed. The lookup below then
        // throws, the exception is swallowed, and no ETag is sent.
        HttpResponseCache cache = HttpResponseCache.getInstalled();

        requestUrl = new URL(myurl);
        try { requestUri = new URI(myurl); } catch (URISyntaxException e) {}

        try {
            // Takes the first ETag value of any cached response. A missing entry or header leaves
            // eTag null, so the request is unconditional.
            CacheResponse cacheResponse = cache.get(requestUri, "GET", new HashMap<String, List<String>>());
            if (cacheResponse != null) {
                Map<String, List<String>> header = cacheResponse.getHeaders();
                List<String> l = header.get("ETag");
                eTag = l.get(0);
            }
        }
        catch (Exception e) {}

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)requestUrl.openConnection();

            // Reads give up after 10 s and connecting after 15 s, which leads to the saved-file
            // fallback below.
            connection.setReadTimeout(10000 /* milliseconds */);
            connection.setConnectTimeout(15000 /* milliseconds */);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            // Conditional request, so an unchanged page is served from the saved file.
            if (eTag != null && cachedFileNotEmpty()) connection.addRequestProperty("If-None-Match", eTag);

            int responseCode = connection.getResponseCode();

            // Any status other than 200 or 304 leaves response as an empty string.
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK:
                    InputStream in = new BufferedInputStream(connection.getInputStream());
                    response = saveResponseToInternalStorage(in);
                    break;
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    response = getCachedFilePath();
                    break;
            }
        }

        // Use cached file in case of no internet connection.
        catch (IOException e) {
            // The path is returned whether or not the file exists.
            response = getCachedFilePath();
        }

        // Releases the socket whatever the status, including 304 and errors whose body is unread.
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Log statistics
        logStats(cache);

        return response;
    }

    /**
     * File.length() is 0 for a missing file as well as an empty one, so either case forces a full
     * download.
     */
    private boolean cachedFileNotEmpty() {
        String cached = getCachedFilePath();
        File cachedFile = new File(cached);
        return cachedFile.length() != 0;
    }

    private String getCachedFilePath() {
        return mContext.getFilesDir() + File.separator + CALNORIX_PLAYER_HTML_FILE_NAME;
    }

    private void logStats(HttpResponseCache cache) {
    }

    private String concat(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s: list) {
            sb.append(s).append(",");
        }
        return sb.toString();
    }

    /**
     * Streams the body to the file in 1 KB chunks and closes both streams. Returns the file path
     * on success, or an empty string if opening or writing fails; a failed read or write deletes
     * the file.
     */
    private String saveResponseToInternalStorage(InputStream in) throws IOException {
        String response = "";

        OutputStream output = null;
        try {
            // Context.MODE_PRIVATE creates or overrides the file in the app's files folder.
            output = mContext.openFileOutput(CALNORIX_PLAYER_HTML_FILE_NAME, Context.MODE_PRIVATE);

            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = in.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }

            // Set only after the whole body has been written.
            response = getCachedFilePath();
        }

        catch (final FileNotFoundException ex) { }

        catch (final IOException e) {
            // A body cut off midway is not kept as the saved page.
            mContext.deleteFile(CALNORIX_PLAYER_HTML_FILE_NAME);
        }

        finally {
            if (in != null) {
                try { in.close(); } catch (IOException e) {}
            }

            if (output != null) {
                try { output.close(); } catch (IOException e) {}
            }
        }

        return response;
    }
}
