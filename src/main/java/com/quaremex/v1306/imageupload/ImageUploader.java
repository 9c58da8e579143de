/*
 * Builds the upload address from the stored web service URL, member key and user code. It turns
 * the photo into an upright JPEG and posts it Base64-encoded in a URL-encoded form. The call
 * blocks until the post completes, for up to the timeouts, so Android requires it to run off the
 * main thread. A missing file or an image that cannot be decoded throws FileNotFoundException;
 * network failures surface as IOException.
 */
package com.quaremex.v1306.imageupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.quaremex.v1306.tasks.UploadPhotoTask;
import com.quaremex.v1306.utilities.Base64;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

/**
 * Uploads a photo file on the calling thread with the same form post as the photo tasks
 * (hwServices/WSUploadForm.aspx). Returns the address the photo was posted to, or null when the
 * server did not report success.
 */
public class ImageUploader {

    public static URL upload(Context context, String filePath, String serviceType, String title, String description, String module, String jobCode) throws IOException {
        File file = new File(filePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(filePath);
        }
        // The values come from the "membership_data" and "login_data" preferences; the service URL
        // needs a trailing slash because the path is appended to it directly.
        SharedPreferences membershipData = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        String sUrl = membershipData.getString("member_url_web_services", null);
        SharedPreferences loginData = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        String member_key = loginData.getString("memberKey", null);
        String employee_id = loginData.getString("userCode", null);

        // The query string always sets type=SO and filename=image001.jpg, while the form below
        // carries the real file name and module; for example, job 5521 gives
        // ...&id=5521&filename=image001.jpg.
        String sRequestURL = sUrl + "hwServices/WSUploadForm.aspx/?memberkey=" + member_key + "&empcode=" + employee_id + "&type=SO&id=" + jobCode + "&filename=image001.jpg";
        URL url = new URL(sRequestURL);

        // Called with bounds 1000 and 800; a null bitmap means the file could not be decoded, and
        // it is reported as not found.
        Bitmap bitmap = UploadPhotoTask.resizeBitMapImage1(filePath, 1000, 800);
        if (bitmap == null) {
            throw new FileNotFoundException(filePath);
        }
        // The rotation reads EXIF from the original file, because the decoded bitmap carries no
        // orientation.
        bitmap = ImageProcessor.rotateImage(filePath, bitmap);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);

        ArrayList<NameValuePair> params_list = new ArrayList<NameValuePair>();
        params_list.add(new BasicNameValuePair("image_data", Base64.encodeBytes(stream.toByteArray())));
        params_list.add(new BasicNameValuePair("FileName", file.getName()));
        params_list.add(new BasicNameValuePair("memberkey", member_key));
        params_list.add(new BasicNameValuePair("empcode", employee_id));
        params_list.add(new BasicNameValuePair("modulecode", module));
        params_list.add(new BasicNameValuePair("recid", jobCode));

        DefaultHttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
        HttpPost post = new HttpPost(sRequestURL);
        post.setEntity(new UrlEncodedFormEntity(params_list));
        String result;
        try {
            HttpEntity entity = client.execute(post).getEntity();
            // A response with no body yields null, which counts as a failure below.
            result = entity == null ? null : RestClient.convertStreamToString(entity.getContent());
        } finally {
            client.getConnectionManager().shutdown();
        }

        // A case-insensitive substring match, so "Success" and "Upload successful" both pass; any
        // other reply returns null.
        if (result != null && result.toLowerCase().contains("success")) {
            return url;
        }
        return null;
    }
}
