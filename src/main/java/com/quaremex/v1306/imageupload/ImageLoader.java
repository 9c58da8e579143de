/*
 * Turns the requested dp width into pixels on the calling thread. An AsyncTask then fetches,
 * decodes and scales the bitmap, and onPostExecute sets it on the view. Each call starts a
 * separate task, and nothing is cached between calls.
 */
package com.quaremex.v1306.imageupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an image in the background and shows it in an ImageView, scaled to the given width in
 * dp. The view stays empty when the download or decoding fails.
 */
public class ImageLoader {

    Context mContext;

    public ImageLoader(Context context) {
        mContext = context;
    }

    public void DisplayImage(String url, ImageView imageView, int size) {
        // Converts dp to pixels: size 100 at density 2.0 gives a width of 200 px, and any fraction
        // is dropped.
        int width = (int) (size * mContext.getResources().getDisplayMetrics().density);
        new LoadImageTask(imageView, width).execute(url);
    }

    private static class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView imageView;
        int width;

        LoadImageTask(ImageView imageView, int width) {
            this.imageView = imageView;
            this.width = width;
        }

        @Override
        protected Bitmap doInBackground(String... url) {
            DefaultHttpClient client = new DefaultHttpClient();
            // Connecting and waiting for data each give up after 15 seconds; the resulting
            // IOException ends in a null bitmap.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
            HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
            try {
                HttpEntity entity = client.execute(new HttpGet(url[0])).getEntity();
                if (entity == null) {
                    return null;
                }
                InputStream in = entity.getContent();
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
                if (bitmap == null) {
                    return null;
                }
                // Keeps the aspect ratio, so 1600x1200 at width 200 gives 200x150. Math.max keeps
                // the height at least 1 for very wide images; a width of 0 makes
                // createScaledBitmap throw IllegalArgumentException, which is caught below.
                return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
            } catch (IOException | IllegalArgumentException e) {
                // a bad address or a failed download leaves the view empty
                return null;
            } finally {
                // Runs on every path, including the early returns, so the connection is released
                // each time.
                client.getConnectionManager().shutdown();
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
