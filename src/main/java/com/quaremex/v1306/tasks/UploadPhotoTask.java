/*
 * Uploads a locally stored photo to the member's upload form in the background. doInBackground
 * first downsamples the file with resizeBitMapImage1, rotates it with ImageProcessor and
 * re-encodes it as JPEG. It then Base64-encodes the bytes and posts them as a URL-encoded form,
 * together with member, employee, module and record values taken from the constructor and the
 * stored preferences. onPostExecute hands the reply text, or null, to the listener registered
 * through setOnSelectedListener.
 */
package com.quaremex.v1306.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.quaremex.v1306.imageupload.ImageProcessor;
import com.quaremex.v1306.utilities.Base64;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadPhotoTask extends AsyncTask<String, Void, String> {
    OnUploadPhotoCompleted1 listener;
	Context context;
	String sFileName;
	String sFinalFileName;
 	String sModule;
	String sJobID;
	 		
	/**
	 * Must be called before the task finishes, because onPostExecute invokes the listener without
	 * a null check.
	 */
	public void setOnSelectedListener(OnUploadPhotoCompleted1 listener) {
		this.listener = listener;
	}
	
    /**
     * fileName is the local path that gets decoded, and finalFileName is the name sent in the
     * FileName field. module and jobID fill the modulecode and recid fields.
     */
    public UploadPhotoTask(Context cnt, String fileName, String finalFileName, String module, String jobID) {
    	context = cnt;
    	sFileName = fileName;
    	sFinalFileName = finalFileName;
    	sModule = module;
    	sJobID = jobID;
    }
    
    public interface OnUploadPhotoCompleted1 {
		public void OnUploadPhotoCompleted1(String result);
	}
 
    
 
    @Override
    protected void onPreExecute() {

    }
    
 
    @Override
    protected String doInBackground(String... params) {
    	String result = null;
    	
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParams = httpClient.getParams();
		
		// HTTP Parameters
		int timeoutConnection = 15000;

		// Limits both the connection attempt and each wait for data to 15000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
	    JSONObject json = new JSONObject(); 
	    
	    try {
	    	SharedPreferences membershipData = context.getSharedPreferences("membership_data", Context.MODE_PRIVATE);
			String sUrlWebServices = membershipData.getString("member_url_web_services",null);
			String sUrlPhoto = membershipData.getString("member_url_photo","");
			String sUrl = sUrlWebServices;
			
			// A photo-specific URL wins unless it is empty or the literal text "null"; otherwise
			// the general web-services URL is the base.
			if (!"".equals(sUrlPhoto) && !"null".equals(sUrlPhoto) )
			{
				sUrl = sUrlPhoto;
			}
		  	
			SharedPreferences loginData = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
			String member_key = loginData.getString("memberKey", null);
			// The user code supplies empcode. If it is missing, the trim below throws a
			// NullPointerException, which the IOException handler does not catch.
			String employee_id =  loginData.getString("userCode",null);
			String practice_id =  loginData.getString("userName",null);
			
			
			// type=SO and filename=image001.jpg are fixed whatever the module or final name.
			// sJobID is inserted as given, so a null ID appears as the text "null".
			String sRequestURL = sUrl + "hwServices/WSUploadForm.aspx/?memberkey=" + member_key + "&empcode=" + employee_id.trim() + "&type=SO&id=" + sJobID + "&filename=image001.jpg"; 			
			
			// Aims for about 1000 wide by 800 high; a null bitmap means the file could not be
			// decoded, and the task then returns null without any request.
			Bitmap bitmap = resizeBitMapImage1(sFileName, 1000, 800);
			if (bitmap == null) {
				return null;
			}
			// Turned upright by the photo's orientation
			bitmap = ImageProcessor.rotateImage(sFileName, bitmap);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 90 of 100 trims the payload before Base64, which grows it by about a third.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
			
			// Lifts every StrictMode check, disk and network included, for this worker thread
			// only.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
	    	
	    	ArrayList<NameValuePair> params_list = new ArrayList<NameValuePair>();
			params_list.add(new BasicNameValuePair("image_data", Base64.encodeBytes(stream.toByteArray())));
			  
			// Putting "".equals first keeps the test null-safe, so a null module still reaches the
			// default "CM".
			if ("".equals(sModule) || sModule == null)
			{
				sModule = "CM";
			}
	    	// Runs after sRequestURL was built, so only the recid field sees the empty string.
	    	if ("".equals(sJobID) || sJobID == null)
			{
				sJobID = "";
			}
	    	
			
	    	stream.flush();
	    	stream.close();
	    	// The JPEG bytes are already encoded into params_list, so the pixel memory is freed
	    	// here; the bitmap must not be touched afterwards.
	    	bitmap.recycle();
	    	
	    	params_list.add(new BasicNameValuePair("FileName", sFinalFileName));
			params_list.add(new BasicNameValuePair("memberkey", member_key));
			params_list.add(new BasicNameValuePair("empcode", employee_id)); 
			params_list.add(new BasicNameValuePair("modulecode", sModule));
			params_list.add(new BasicNameValuePair("recid", sJobID)); 
	  
			HttpClient client = httpClient;
		    
			HttpPost post = new HttpPost(sRequestURL);

			// Percent-encoding turns the Base64 characters '+', '/' and '=' into escapes, so they
			// reach the server intact.
			post.setEntity(new UrlEncodedFormEntity(params_list));
			
			HttpResponse resp = client.execute(post);

			// Get hold of the response entity 
			HttpEntity entity = resp.getEntity(); 

			// If the response does not enclose an entity, there is no need 
			// to worry about connection release 

			if (entity != null) { 
				// A Simple JSON Response Read
				result = RestClient.convertStreamToString(entity.getContent());
			}
										 
		   		
		} catch(IOException e){
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
        
        // Null on IOException, on a photo that cannot be decoded, or when the response has no
        // entity.
        return result;
    }
 
 
    @Override
    protected void onPostExecute(String result) {
        listener.OnUploadPhotoCompleted1(result);
    }
    
    /**
     * Decodes filePath at a reduced size near targetWidth by targetHeight and returns null if the
     * file cannot be decoded. The file is read twice, once for its bounds and once for its pixels.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitMapImage = null;
        try {
            // Read only the image bounds first
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            double sampleSize = 0;
            // The dimension further from its target drives the scale. For a 4000x3000 photo and
            // targets 1000x800, the width differs by 3000 and the height by 2200, so the width is
            // used.
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
            // Holds once width times height reaches 819. A failed bounds read leaves both at -1,
            // giving 2, so sampleSize stays 0.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                // Integer division runs before widening to double, so 4000/1000 gives 4 and
                // 2592/1000 gives 2.
                sampleSize = scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth;
                // Rounds down to a power of two: a ratio of 5 becomes 4 and 3 becomes 2. A ratio
                // of 0 (image smaller than target) takes log of zero, negative infinity, and ends
                // as 0, which BitmapFactory treats as no subsampling.
                sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize) / Math.log(2d)));
            }
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            // Loops until decodeFile returns, whether with a bitmap or with null. A thrown error
            // such as OutOfMemoryError doubles the sample size, 0 going to 2, then 4, then 8, and
            // each retry halves both dimensions again.
            while (true) {
                try {
                    options.inSampleSize = (int) sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);
                    break;
                } catch (Throwable ex) {
                    try {
                        sampleSize = Math.max(sampleSize, 1) * 2;
                    } catch (Exception ex1) {
 
                    }
                }
            }
        } catch (Exception ex) {
 
        }
        return bitMapImage;
    }

}
