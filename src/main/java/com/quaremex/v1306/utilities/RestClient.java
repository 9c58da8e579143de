/*
 * Gives the app one shared HTTP helper: convertStreamToString reads a reply body into text, and
 * sendJson uses it after posting name/value pairs as a single JSON object. sendJson makes a new
 * client for each call and shuts it down at the end, so calls share no connection state.
 * takeScreenShot_a is a separate static helper that draws an activity's window into a JPEG file.
 */
package com.quaremex.v1306.utilities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

/**
 * Shared HTTP helpers: reads reply bodies, posts name/value pairs as a JSON body and saves
 * screenshots.
 */
public class RestClient {

    /**
     * Built eagerly when the class loads; getInstance returns this single object. Only sendJson
     * needs it, because the other helpers are static.
     */
    private static final RestClient instance = new RestClient();

    public static RestClient getInstance() {
        return instance;
    }

    /**
     * Returns the whole body as UTF-8 text, unchanged.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Decodes as UTF-8 whatever charset the server declared.
        Reader reader = new InputStreamReader(is, "UTF-8");
        // Reads 4096 chars at a time, so a 10,000-char body takes three reads before read returns
        // -1.
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        // Closing the reader also closes the underlying stream.
        reader.close();
        return sb.toString();
    }

    /**
     * Posts the pairs as one JSON object to url and returns the reply body, or "" when there is no
     * reply.
     */
    public String sendJson(List<? extends NameValuePair> params, String url) {
        HttpClient client = new DefaultHttpClient();
        // Both limits are 15 seconds: the first is for opening the connection, the second for each
        // wait for reply data.
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); //Timeout Limit
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        JSONObject json = new JSONObject();
        String result = "";
        try {
            HttpPost post = new HttpPost(url);
            // Pairs with the same name overwrite each other, so only the last value is kept. In
            // org.json, a null value removes the key.
            for (NameValuePair pair : params) {
                json.put(pair.getName(), pair.getValue());
            }
            post.setEntity(new StringEntity(json.toString(), "UTF-8"));
            post.setHeader("Accept", "application/json");
            post.setHeader("Content-type", "application/json");
            HttpEntity entity = client.execute(post).getEntity();
            if (entity != null) {
                result = convertStreamToString(entity.getContent());
            }
        } catch (JSONException e) {
        } catch (IOException e) {
        } finally {
            // Runs on success and on failure, and releases the connections of this call's client.
            client.getConnectionManager().shutdown();
        }
        // When the post or JSON fails, or the reply has no entity, the caller gets "" rather than
        // null.
        return result;
    }

    /**
     * Saves the activity's window as a JPEG named fileName in its "images" files folder.
     */
    public static void takeScreenShot_a(Activity activity, String fileName) {
        View view = activity.getWindow().getDecorView().getRootView();
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try {
            // An existing file with the same name is overwritten.
            FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir("images"), fileName));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
