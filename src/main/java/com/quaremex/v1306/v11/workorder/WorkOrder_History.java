/*
 * Lets the user choose an asset and open its history page in a web view. On creation the activity
 * reads login and membership preferences into static fields and takes an optional asset id and
 * description from the intent extras. Without an asset id it shows a code input, and the lookup
 * button starts TaskGetAssetInfo_a with a callback that parses the reply, stores the asset id,
 * code and description, and reveals the history button. The history button builds a page address
 * from stored preferences and asset_code and starts hwmPopupWebView with it.
 */
package com.quaremex.v1306.v11.workorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.tasks.TaskGetAssetInfo_a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkOrder_History extends AppCompatActivity
{
    private static final String TAG = "HiperWeb";
	private LinearLayout llAssetInput;
	private EditText edAssetCode;
	private TextView txtAssetDesc;
	private Button submit_asset_lookup;
	private Button btn_asset_history;
	private String sAssetCode;
    private String asset_id;
    private String asset_desc;
    private String asset_code;
    private ActionBar actionBar;
    /**
     * These static fields are reloaded on every onCreate, so the last created instance's values
     * are what any other code reading them sees.
     */
    public static String member_url_web_services;
    public static String memberKey;
    public static String usercode;

	 @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_history);
        setProgressBarVisibility(false);


        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        SharedPreferences settings = getSharedPreferences("login_data", Context.MODE_PRIVATE);
        memberKey = settings.getString("memberKey", null);
        usercode = settings.getString("userCode", null);

        SharedPreferences membership_settings = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
        member_url_web_services = membership_settings.getString("member_url_web_services", null);

        // Extras are optional; when absent, asset_id and asset_desc stay null and the lookup path
        // is shown below.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            asset_id = extras.getString("asset_id");
            asset_desc = extras.getString("asset_desc");
        }
        
        // This must run before showAssetInputFields, which uses views that setUpBtns finds, and
        // after the extras are read, since it puts asset_desc into the description label.
        setUpBtns();

		// Without an asset passed in, let the user look one up by code
		if ("".equals(asset_id) || asset_id == null) {
			showAssetInputFields();
		}
		
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            // Finishing closes this screen, but the item is still passed to the superclass, whose
            // return value is returned.
            finish();

        }
        return super.onOptionsItemSelected(item);

    }

    private void showAssetInputFields() {
        llAssetInput.setVisibility(View.VISIBLE);
        // The history button stays hidden until a lookup succeeds and the callback makes it
        // visible again.
        btn_asset_history.setVisibility(View.GONE);
    }
    
    private void setUpBtns() {
    	ButtonsClickListener mClickListener = new ButtonsClickListener();
    	
    	llAssetInput = (LinearLayout) findViewById(R.id.llAssetInput);
    	edAssetCode = (EditText) findViewById(R.id.input_asset_code);
    	txtAssetDesc = (TextView) findViewById(R.id.txtAssetDesc);
    	submit_asset_lookup = (Button) findViewById(R.id.btn_asset_code_lookup);
    	btn_asset_history = (Button) findViewById(R.id.btn_asset_history);
    	
    	submit_asset_lookup.setOnClickListener(mClickListener);
    	btn_asset_history.setOnClickListener(mClickListener);
    	
    	// This shows the description passed in the extras; on the lookup path it is replaced once
    	// the callback runs.
    	txtAssetDesc.setText(asset_desc);
    	
    }
    
    public void alertDialogConfirmation(String Title, String Message) {
        AlertDialog.Builder builder;

        // On API 21 and above the dialog uses the platform Material light alert theme; older
        // versions use the default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
          } else {
        	builder = new AlertDialog.Builder(this);
          }
         builder.setTitle(Title);
         // The dialog can only be closed with its single button, whose handler does nothing beyond
         // the dismissal the dialog does itself.
         builder.setMessage(Message)
            .setCancelable(false)
            .setNegativeButton("Okay",new DialogInterface.OnClickListener() {
            	@Override
            	public void onClick(DialogInterface dialog, int id) {}
            });
     AlertDialog alert = builder.create();
     alert.show();
  }	
    
    /**
     * One listener serves both buttons and tells them apart by view id.
     */
    private final class ButtonsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
            case R.id.btn_asset_code_lookup: {
            		// The code is read when the button is pressed, so later edits to the field do
            		// not affect a lookup already started.
            		sAssetCode = edAssetCode.getText().toString();
            		String assetCode = sAssetCode;
            		
  				   TaskGetAssetInfo_a .TaskGetAssetCallback myTaskGetAssetCallback = new 
						   TaskGetAssetInfo_a.TaskGetAssetCallback() {
            				

					@Override
					public void onTaskGetAssetDone(String asset_info) {
						
						try {
							// The reply is expected to be a JSON array; wrapping it lets org.json
							// parse it as an object field, so [{...}] becomes
							// {'AssetInfo':[{...}]}. A reply that is not an array makes
							// getJSONArray throw, and the exception is only printed, with no
							// dialog.
							String assetDetailString = "{'AssetInfo':" + asset_info + "}";
							
					        JSONArray jsonArray = new JSONObject(assetDetailString)
					                .getJSONArray("AssetInfo");

					            // Only the first array element is read. The lookup counts as
					            // successful when its return_message is the text "null", which
					            // getString also returns for a JSON null value.
					            if ("null".equals(jsonArray.getJSONObject(0).getString("return_message").toString()))
					            {
					                asset_id = jsonArray.getJSONObject(0).getString("asset_id").toString();
					                asset_code = jsonArray.getJSONObject(0).getString("asset_code").toString();
					                asset_desc = jsonArray.getJSONObject(0).getString("asset_desc").toString();
					                txtAssetDesc.setText(asset_desc);
					                btn_asset_history.setVisibility(View.VISIBLE);
					                
					            }
					            else
					            {
					            	alertDialogConfirmation("Error", "This asset does not exist or you do not have access to this asset. "); 
					            	
					            }							

							
						} catch (JSONException e1) {
							e1.printStackTrace();
						}						
					}
            		};
						// The lookup runs through the task, and its result arrives later through
						// the callback above.
						new TaskGetAssetInfo_a(WorkOrder_History.this, assetCode, myTaskGetAssetCallback).execute(new String[0]);
            		
            	}
            break;
            case R.id.btn_asset_history: {
                SharedPreferences settings5 = getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                // Any of these preferences that are missing come back as null, and concatenating
                // them puts the text "null" into the address.
                String member_url = settings5.getString("member_url", null);
                SharedPreferences settings2 = getSharedPreferences("login_data", Context.MODE_PRIVATE);
                String mem_userCode = settings2.getString("userCode", null);
                String mem_memberID = settings2.getString("memberID", null);
                String mem_empID = settings2.getString("employeeID", null);
                String mem_userName = settings2.getString("userName", null);
                
            	// The history view is blocked when asset_code is null or an empty string; asset_code
            	// is set only by a successful lookup.
            	if (asset_code == null || "".equals(asset_code)) {
            		alertDialogConfirmation("Error", "Asset does not exist. History cannot be viewed. ");
                    return;
            	}
            	
            	Intent detailIntent = new Intent(WorkOrder_History.this, hwmPopupWebView.class);
                Bundle detail_bundle = new Bundle();
                detail_bundle.putString("dashboard_mode", "GIS");
                // For example, with member_url "base/", memberID 7, employeeID 12 and asset code
                // P-100, the address is
                // base/hwmAsset/hwm_asset_view.asp?mbrID=7&empID=12&assetcode=P-100. The values
                // are appended exactly as stored.
                detail_bundle.putString("requested_job_cost_url", member_url + "hwmAsset/hwm_asset_view.asp?mbrID=" + mem_memberID + "&empID=" + mem_empID + "&assetcode=" + asset_code);
                detailIntent.putExtras(detail_bundle);
                startActivity(detailIntent);

            }
            break;
            default:
            break;
			}
		}    	
    }
}
