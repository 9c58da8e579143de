/*
 * Draws each job row from a RowItemGeneral and lets its module code, rec_status and status code
 * decide which icons, status bar text and status drawable the row shows. Row taps open chains of
 * pick-list dialogs filled by GetMemberData, then send the choice through SaveStatusTask or
 * SubmitMemberData, and the follow-up GetWorkOrders call refreshes the rows and reapplies the
 * search text. The pick-list chains share the adapter's dialog and code-list fields, so only one
 * chain should be open at a time. getView must run before any reload, because reloads read the
 * search box it looks up. TaskCheckWorkOrderAccess posts a JSON access check and warns with a
 * toast unless the reply says SUCCESS.
 */
package com.quaremex.v1306.v11.dashboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.imageupload.UploadActivity;
import com.quaremex.v1306.tasks.GetMemberData;
import com.quaremex.v1306.tasks.GetWorkOrders;
import com.quaremex.v1306.tasks.SaveStatusTask;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.tasks.SubmitMemberData;
import com.quaremex.v1306.utilities.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for the dashboard job list. rowItem is the full list the filter searches, and
 * filteredRows is what the list shows. Row taps run status changes, approvals and rejections,
 * and each success reloads work orders into both lists.
 */
public class CustomAdapter extends BaseAdapter implements Filterable {
	
    /**
     * Activity used to find the search box, read preferences, build dialogs and start activities,
     * so row actions only work while it is alive.
     */
    private FragmentActivity context;
    private List<RowItemGeneral> rowItem;
    private List<RowItemGeneral> filteredRows;
	/**
	 * Holds the pick-list dialog that is open now. Each stage sets it to null, then to its own new
	 * dialog, and the next click cancels whatever it points to. The field is shared by every row.
	 */
	private Dialog dialog;
	/**
	 * Ends the job-type loop holding the last listed code. A click then sets it to the chosen
	 * code, which keys the task lookup.
	 */
	private String return_code;
	/**
	 * These code lists are filled in the same order as the descriptions shown in their dialogs. A
	 * click position therefore indexes the matching code.
	 */
	private ArrayList<String> stringJobTypeArrayList;
	private ArrayList<String> stringTaskArrayList;
	private ArrayList<String> stringCrewArrayList;
	private ArrayList<String> stringMarkerStatusArrayList;
	/**
	 * Passed on to alertDialogComments and alertConfirmed when a hold or in-route tap starts a
	 * save.
	 */
	private SaveStatusTask.FragmentCallback  Tab1Callback;
	private SubmitMemberData.MemberDataFragmentCallback  MemberDataTab1Callback;
	
    /**
     * Used only by the details tap. setCallback must have been called before that tap, or this
     * field is still null when the tap uses it.
     */
    private StartActivityForResultInterface myInterface;
    public void setCallback(final StartActivityForResultInterface callback) {
        this.myInterface = callback;
    }
	
    /**
     * getView looks this up again on each call. Reload callbacks read its text, so they rely on
     * the activity layout having a view with this id.
     */
    private EditText inputSearch;
	 
    /**
     * Both lists start as the same object, so before any filter runs the full list and the shown
     * list are one list.
     */
    public CustomAdapter(FragmentActivity context, List<RowItemGeneral> rowItem, SaveStatusTask.FragmentCallback  tab1Callback) {
	    this.context = context;
	    this.rowItem = rowItem;
	    this.filteredRows = rowItem;
	    this.Tab1Callback = tab1Callback;
	}
 
    @Override
    public int getCount() {
        // Counts the shown list, so the count follows the last filter result rather than the full
        // list.
        return filteredRows.size();
    }
 
    @Override
    public Object getItem(int position) {
        // Positions index filteredRows, which after a search can be a subset of rowItem.
        return filteredRows.get(position);
    }
 
    @Override
    public long getItemId(int position) {
        // The position in the shown list serves as the row id.
        return position;
    }
  
    public static String newline = System.getProperty("line.separator"); 
	
	/**
	 * Only the shown list is replaced here. The filter still searches rowItem, so the next filter
	 * call works from the constructor's list or the last reload, not from this data.
	 */
	public void setRowItems(List<RowItemGeneral> data){
        	this.filteredRows = data;
	}
	
    @SuppressLint("DefaultLocale")
	@SuppressWarnings("static-access")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	// Found through the activity, not the row, because the search box sits outside the list.
    	inputSearch = (EditText) context.findViewById(R.id.inputSearch);
    	
	    SharedPreferences prefs = context.getSharedPreferences("login_data",Context.MODE_PRIVATE);
	    // Null when never stored. The barcode tap only saves when this equals YES's opposite
	    // check, so a null value behaves like any value other than "YES".
	    final String access_barcode = prefs.getString("access_barcode",null);

        View view = convertView;
 
        // Tags are stored only when a view is first inflated. They keep the layout's own txt4
        // colours and llPriority background, so a recycled row that was coloured for E, P or R can
        // be put back for other codes.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.list_group, null);
            view.setTag(R.id.txt4, ((TextView) view.findViewById(R.id.txt4)).getTextColors());
            Drawable priorityBg = view.findViewById(R.id.llPriority).getBackground();
            // The ConstantState is stored instead of the Drawable so a restore can build a new
            // drawable with newDrawable(). A null background is stored as null and restored as no
            // background.
            view.setTag(R.id.llPriority, priorityBg != null ? priorityBg.getConstantState() : null);
        }
        
        RowItemGeneral rowItem = (RowItemGeneral) getItem(position);

		TextView title = (TextView) view.findViewById(R.id.title);
		TextView txt1 = (TextView) view.findViewById(R.id.txt1);
		TextView txt2 = (TextView) view.findViewById(R.id.txt2);
		TextView txt3 = (TextView) view.findViewById(R.id.txt3);
		TextView txt4 = (TextView) view.findViewById(R.id.txt4);
		TextView txt7 = (TextView) view.findViewById(R.id.txt7);
		TextView txt8 = (TextView) view.findViewById(R.id.txt8);
		
		LinearLayout llPriority = (LinearLayout) view.findViewById(R.id.llPriority);
		ImageView iconWorker = (ImageView) view.findViewById(R.id.iconWorker);
		ImageView iconMagnify = (ImageView) view.findViewById(R.id.iconMagnify);
		ImageView iconReject = (ImageView) view.findViewById(R.id.iconReject);
		ImageView iconCamera = (ImageView) view.findViewById(R.id.iconCamera);
		ImageView iconBarcode = (ImageView) view.findViewById(R.id.iconBarcode);
		ImageView iconDetails = (ImageView) view.findViewById(R.id.iconDetails);
		ImageView iconHold = (ImageView) view.findViewById(R.id.iconHold);
		
		FrameLayout flMain = (FrameLayout) view.findViewById(R.id.flMain);
		
		LinearLayout llActions = (LinearLayout) view.findViewById(R.id.llActions);
		LinearLayout llStatusBar = (LinearLayout) view.findViewById(R.id.llStatusBar);
		TextView txtstatuscode = (TextView) view.findViewById(R.id.txtstatuscode);
		
		TextView txtstatus = (TextView) view.findViewById(R.id.txtstatus);
		
		View llview = view.findViewById(R.id.llview);
		// Recycled views may come from a closed row that hid this view, so it is made visible
		// again before the branches decide.
		llview.setVisibility(View.VISIBLE);
		// Only the not-yet-in-route branch sets a listener on this text, so any listener left from
		// a recycled row is cleared first.
		txtstatuscode.setOnClickListener(null);
		
        String lWOID =  rowItem.getTitle();
        String sStatusCode =  rowItem.getTxt5();
        String sTask = "Task: " +  rowItem.getTxt2();
        String sPriority = "Priority: " +  rowItem.getTxt4();
        String status =  rowItem.getStatus();
        String txt1_text = rowItem.getTxt1();
        String lServiceTypeCode = rowItem.getServiceTypeCode();
        String lModuleCode = rowItem.getModuleCode();
        String rec_status = rowItem.getRec_status();
       
        // The suffix comes from the module code, not from the title. For example, title "1234"
        // with module "WO" shows "1234CM", and an unlisted or null module shows "1234SO".
        String sTitle="";
        if ("SR".equals(lModuleCode)) { 
        	sTitle = rowItem.getTitle() + "SR";
        } else if ("SO".equals(lModuleCode)) { 
        	sTitle = rowItem.getTitle() + "WO";
        } else if ("WO".equals(lModuleCode)) { 
        	sTitle = rowItem.getTitle() + "CM";
        } else if ("WR".equals(lModuleCode)) {
        	sTitle = rowItem.getTitle() + "WR";
        } else {
        	sTitle = rowItem.getTitle() + "SO";
        }

        String txt6 = rowItem.getTxt6();
        String txt7_text = rowItem.getTxt7();
        String txt8_text = rowItem.getTxt8();
        String tag_pri = rowItem.getPriority();

        // Placeholder row when there are no jobs
		if ("".equals(lWOID) || "null".equals(lWOID) || lWOID  == null) { 
            // The two literal equals calls are null-safe, so a null id reaches the final test. The
            // early return skips colouring, icons and text, and the row shows only the message.
            llActions.setVisibility(View.GONE);
    		llStatusBar.setVisibility(View.VISIBLE);
    		iconCamera.setVisibility(View.GONE);
    		iconDetails.setVisibility(View.GONE);
    		iconBarcode.setVisibility(View.GONE);
    		txtstatus.setVisibility(View.GONE);
    		iconMagnify.setVisibility(View.GONE);
    		txtstatuscode.setText("You have no assigned jobs");
    		title.setText("");
    		txt1.setText("");
    		txt2.setText("");
    		txt3.setText("");
    		txt4.setText("");
    		txt7.setText("");
    		txt8.setText("");
    		return view;
        }
        
        // Only E, P and R set a colour. Any other code restores the row's layout colours.
        if ("E".equals(tag_pri)) {
        	llPriority.setBackgroundColor(Color.RED);
			txt4.setTextColor(Color.RED);
		} else if ("P".equals(tag_pri)) {
			llPriority.setBackgroundColor(Color.argb(255, 255, 204, 51));
			txt4.setTextColor(Color.argb(255, 255, 204, 51));
		} else if ("R".equals(tag_pri)) { 
			llPriority.setBackgroundColor(Color.argb(255, 0, 61, 245));
			txt4.setTextColor(Color.argb(255, 0, 61, 245));
		} else {
			// Restores the values saved in the tags when the view was inflated, so earlier
			// colouring does not carry over to this row.
			Drawable.ConstantState priorityBg = (Drawable.ConstantState) view.getTag(R.id.llPriority);
			llPriority.setBackground(priorityBg != null ? priorityBg.newDrawable() : null);
			txt4.setTextColor((ColorStateList) view.getTag(R.id.txt4));
		}
        
        // Service request rows either show a REJECTED bar when rec_status is R, or show the
        // approve and reject icons. Other modules fall to the status-code branches further down.
        if ("SR".equals(lModuleCode)) { 
        	if ("R".equals(rec_status)) {
	            llActions.setVisibility(View.GONE);
	    		llStatusBar.setVisibility(View.VISIBLE);
	    		iconCamera.setVisibility(View.GONE);
	    		iconDetails.setVisibility(View.GONE);
	    		iconBarcode.setVisibility(View.GONE);
	    		iconReject.setVisibility(View.GONE);
	    		iconWorker.setVisibility(View.GONE);
	    		txtstatus.setVisibility(View.GONE);
	    		iconMagnify.setVisibility(View.GONE);
	    		txtstatuscode.setText("REJECTED");
            } else {
	        	llActions.setVisibility(View.VISIBLE);
	    		llStatusBar.setVisibility(View.GONE);
	    		iconCamera.setVisibility(View.GONE);
				iconDetails.setVisibility(View.GONE);
	    		iconBarcode.setVisibility(View.GONE);
	    		txtstatus.setVisibility(View.GONE);	
	    		
	    		iconCamera.setVisibility(View.GONE);
				iconHold.setVisibility(View.GONE);
	    		iconMagnify.setVisibility(View.GONE);
	    		
	    		iconWorker.setVisibility(View.VISIBLE);
	    		// Approve flow: pick job type, then task, then crew
	    		iconWorker.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v) {
	            		
						// Approval starts by asking GetMemberData for the job_type list with no
						// key. The callback gets the raw reply text.
						new GetMemberData(context,"job_type", "", new GetMemberData.FragmentCallback() {
		        			@Override
		        			public void onTaskDone(String data) {
		        				
		        				try {	
		    				    	SharedPreferences prefs = context.getSharedPreferences("login_data",Context.MODE_PRIVATE);
		    				    	Editor editor = prefs.edit();
		        					
			    					// The reply is wrapped as the value of a MemberData key, so it
			    					// must be JSON array text. org.json accepts the single-quoted
			    					// key. Any other text throws JSONException, which is printed
			    					// and no dialog opens.
			    					JSONObject job = new JSONObject("{'MemberData':" + data + "}");
			        	    		JSONArray jresults = job.getJSONArray("MemberData");
			        			    
			                	    String[] data_description = new String[jresults.length()];
			                	    final ListView lvCrew = new ListView(context);
			                
			        				stringJobTypeArrayList = new ArrayList<String>();
			        				// Reset so that no earlier dialog is cancelled by mistake. The
			        				// field is set to this stage's dialog once the list is built.
			        				dialog = null;
			        	                
		    			    	  	for (int loop = 0; loop < jresults.length(); loop++)
		    			    	  	{
		        						return_code = jresults.getJSONObject(loop).getString("return_code");
		        	                    String description = jresults.getJSONObject(loop).getString("return_description");
		        	                    
		        	                    stringJobTypeArrayList.add(return_code);
		        	                    data_description[loop] = description;
		                	                    
				                	    // The listener is set on each pass of the loop. A ListView
				                	    // keeps one listener, so the last one set is used, and all
				                	    // behave alike. If the list is empty, no listener is set
				                	    // and the dialog shows no choices.
				                	    lvCrew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
									        @Override
									        public void onItemClick(AdapterView<?> parent, View view,
									            int position, long id) {
									       		
									            // Maps the tapped position back to a code. For
									            // example, with descriptions [A, B] and codes [x,
									            // y], tapping B selects y.
									            String crew[] = stringJobTypeArrayList.toArray(new String[stringJobTypeArrayList.size()]);
									            return_code = crew[position];
									       
									            // Closes the job-type dialog before the task lookup
									            // starts, so only one pick list is on screen.
									            if (dialog!= null) 
									            {
												    dialog.cancel();
									            }
									       
									            // The second stage asks for the tasks of the chosen
									            // job type, keyed by the code just stored in
									            // return_code.
									            new GetMemberData(context , "task_by_job_type", return_code, new GetMemberData.FragmentCallback() {
								        		    @Override
								        		    public void onTaskDone(String data) {
					    		        			
					    		        			    try {
					    		    			    	    SharedPreferences prefs = context.getSharedPreferences("login_data",Context.MODE_PRIVATE);
					    		    			    	    Editor editor = prefs.edit();
					    		        				
					    		    			    	    JSONObject job = new JSONObject("{'MemberData':" + data + "}");
					    		                		    JSONArray jresults = job.getJSONArray("MemberData");
					    		            		 	    // Copies this row's id so the nested callbacks still
					    		            		 	    // send the request for the row that was tapped, even
					    		            		 	    // after the view is reused.
					    		            		 	    final String wo_id = lWOID;
					    		                	        String[] data_description = new String[jresults.length()];
					    		                	        final ListView lvTask = new ListView(context);
					    		                
					    		        				    stringTaskArrayList = new ArrayList<String>();
					    		        				    dialog = null;
					    		        	                
					    	    			    		    for (int loop = 0; loop < jresults.length(); loop++)
					    	    			    	  	    {
					    		        					    String return_code = jresults.getJSONObject(loop).getString("return_code");
					    	          	                        String description = jresults.getJSONObject(loop).getString("return_description");
					    	          	                    
					    	          	                        stringTaskArrayList.add(return_code);
					    	          	                        data_description[loop] = description;
							                	                    
							                	                lvTask.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												                    @Override
												                    public void onItemClick(AdapterView<?> parent, View view,
												                        int position, long id) {
												       		
												                        // Made final so the crew stage's callback can send
												                        // it with the approval.
												                        String task[] = stringTaskArrayList.toArray(new String[stringTaskArrayList.size()]);
												                        final String task_code = task[position]; 
												       
												                        if (dialog!= null) 
												                        {
														                    dialog.cancel();
												                        }
							
												                        // The crew list is fetched with an empty key, so the
												                        // crew choices do not depend on the job type or task
												                        // picked.
												                        new GetMemberData(context ,  "dept_crew", "", new GetMemberData.FragmentCallback() {
												        		            @Override
												        		            public void onTaskDone(String data) {
								    		        			
								    		        			                try {
								    		    			    	                SharedPreferences prefs = context.getSharedPreferences("login_data",Context.MODE_PRIVATE);
								    		    			    	                Editor editor = prefs.edit();
								        								
								    		    			    	                JSONObject job = new JSONObject("{'MemberData':" + data + "}");
								    		                		                JSONArray jresults = job.getJSONArray("MemberData");
								    		            		 	                final String wo_id = lWOID;
								    		                	                    String[] data_description = new String[jresults.length()];
								    		                	                    final ListView lvCrew = new ListView(context);
								    		                	   
								    		        				                stringCrewArrayList = new ArrayList<String>();
								    		        				                dialog = null;
								    		        	                
								    	    			    		                for (int loop = 0; loop < jresults.length(); loop++)
								    	    			    	  	                {
								    		        					                String return_code = jresults.getJSONObject(loop).getString("return_code");
								    	          	                                    String description = jresults.getJSONObject(loop).getString("return_description");
								    	          	                    
								    	          	                                    stringCrewArrayList.add(return_code);
								    	          	                                    data_description[loop] = description;
										                	                    
										                	                            lvCrew.setOnItemClickListener(new AdapterView.OnItemClickListener() {
													                                    @Override
													                                    public void onItemClick(AdapterView<?> parent, View view,
													                                        int position, long id) {
													       		
													                                        // The third and last pick. Crew, task and row id are
													                                        // all known after this point.
													                                        String crew[] = stringCrewArrayList.toArray(new String[stringCrewArrayList.size()]);
													                                        String crew_code = crew[position]; 
													       
													                                        if (dialog!= null) 
													                                        {
															                                    dialog.cancel();
													                                        }
		
													                                        // Sends the approval for this service request with
													                                        // the chosen crew and task codes. The reply is
													                                        // checked for SUCCESS in the callback below.
													                                        new SubmitMemberData(context, "SR", "APPROVE", crew_code, task_code, wo_id, new SubmitMemberData.MemberDataFragmentCallback() {
									      				                                        public void onSaveDone(String data, String type) {
									      				    	                                    try {
									      				    			                                JSONObject obj = new JSONObject(data);
									      				    			                                // A reply without return_message throws here, and one
									      				    			                                // that is not SUCCESS is shown instead. In both cases no
									      				    			                                // confirmation is shown and no reload happens.
									      				    			                                String return_message = obj.getString("return_message");
									      				    			                                if (!"SUCCESS".equals(return_message)) {
									      				    			                                	alertNotification(context, "Oops!", return_message);
									      				    			                                	return;
									      				    			                                }
									      				    			                                alertNotification(context, "Confirmation", "Request approved successfully.");
									      				    			                                // Reloads work orders. The result replaces both
									      				    			                                // lists, then the current search text is filtered
									      				    			                                // again. notifyDataSetChanged shows the whole result
									      				    			                                // at once, and publishResults narrows it when the
									      				    			                                // filter finishes.
									      				    			                                new GetWorkOrders(context, filteredRows, new GetWorkOrders.GetWorkOrdersFragmentCallback() {
							
									      					       			                                @Override
									      					       			                                public void onGetWorkTaskDone(List<RowItemGeneral> result) {
									      					       				
									      					    		    	                                filteredRows = result;
									      					       				                                CustomAdapter.this.rowItem = filteredRows;
									      					       				
									      					       				                                // inputSearch must be non-null here. getView set it
									      					       				                                // when the row was drawn.
									      					       				                                getFilter().filter(inputSearch.getText().toString());
									      					    				                                notifyDataSetChanged();
									      					       			                                }
									
									      					      		                                }).execute();
									      				        	                                } catch (JSONException e) {
									      								                                e.printStackTrace();
									      							                                }
									      				                                        }
									      			                                        }).execute();
														   
												                                        }//onItemClick
														                            });//Crew clicked
														                        }
														  
														                        // The crew dialog uses the same title as the task
														                        // dialog. It is stored in the shared field so the
														                        // crew click can cancel it.
														                        AlertDialog.Builder builder5 = new AlertDialog.Builder(context);
														                        // Setting Dialog Title
														                        builder5.setTitle("Select a Status");
														                        lvCrew.setAdapter(new ArrayAdapter<String>(context,
																                    android.R.layout.simple_list_item_1,
																                    android.R.id.text1, data_description));
														                        builder5.setView(lvCrew);
														
														                        dialog = builder5.create();
														  
														                        // Showing Alert Message
														                        dialog.show();
								    		        			                } catch (JSONException e) {
								    							                    e.printStackTrace();
								    		        			                }
												        		            }//onTaskDone
												      		            }).execute();//GetMemberData - Crew
												                    }
												                });//Task clicked
							    					        }//for
													
													        // Shows the task list built above. Its click handler
													        // reads stringTaskArrayList, which this stage has
													        // just refilled.
													        AlertDialog.Builder builder5 = new AlertDialog.Builder(context);
													        // Setting Dialog Title
													        builder5.setTitle("Select a Status");
													        lvTask.setAdapter(new ArrayAdapter<String>(context,
															    android.R.layout.simple_list_item_1,
															    android.R.id.text1, data_description));
													        builder5.setView(lvTask);
													
													        dialog = builder5.create();
													  
													        // Showing Alert Message
													        dialog.show();
				    		        				    } catch (JSONException e) {
				    									    e.printStackTrace();
				    				        			}
					        	    		        }//onTaskDone
								      		    }).execute();//GetMemberData - Task
									        }//onItemClick - Job Type
									    });//Job Type
									}
									  
									// The first dialog of the chain, listing job types. Its rows
									// come from the reply descriptions in reply order.
									AlertDialog.Builder builder5 = new AlertDialog.Builder(context);
									// Setting Dialog Title
									builder5.setTitle("Select a Status Group");
									lvCrew.setAdapter(new ArrayAdapter<String>(context,
											    android.R.layout.simple_list_item_1,
											    android.R.id.text1, data_description));
		
									builder5.setView(lvCrew);
									
									dialog = builder5.create();
									  
									// Showing Alert Message
									dialog.show();
								} catch (JSONException e) {
				    				e.printStackTrace();
				        		}
				      		}
						}).execute();//GetMemberData main
	            	}                
	    		});

	    		// Rejection needs no pick list. alertReject asks for confirmation and sends the
	    		// request for this row's id.
	    		iconReject.setVisibility(View.VISIBLE);
	    		iconReject.setOnClickListener(new View.OnClickListener() {
	            	public void onClick(View v) {
	            		alertReject(lWOID);
	            	}
	    		});
            }
        } else {
        	// Non-service-request rows never offer approve or reject, so both icons are hidden for
        	// recycled views that showed them.
        	iconWorker.setVisibility(View.GONE);
        	iconReject.setVisibility(View.GONE);
        	
	        // Only SO rows get the inspection view. The IR branch below hides it again, so the
	        // icon ends up visible on SO rows in other statuses.
	        if ("SO".equals(lModuleCode)) { 
	        	iconMagnify.setVisibility(View.VISIBLE);
	    		iconMagnify.setOnClickListener(new View.OnClickListener() {

	            	public void onClick(View v) {
	            		 
	            		SharedPreferences prefsMembership = context.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
	            		String member_url = prefsMembership.getString("member_url", null);
	            		
	            		SharedPreferences prefs = context.getSharedPreferences("login_data",Context.MODE_PRIVATE);
	            		String memberKey = prefs.getString("memberID", null);
	            		String lTempUrl = "";
	            	
            			Intent i = new Intent(context, hwmPopupWebView.class);
            			
		                Bundle dataBundle = new Bundle();
		                // Built from the stored base URL, a string resource and the row id. For
		                // example, id "1234" ends the URL in "?action=INSPECTION&uReq=1234". A
		                // missing base URL turns into the text "null" in front.
		                lTempUrl = member_url + context.getString(R.string.inspect) + "?action=INSPECTION&uReq=" + lWOID;
		                dataBundle.putString("requested_job_cost_url", lTempUrl);
		                i.putExtras(dataBundle);   
		                context.startActivity(i);
	            	}
	            });
	        } else {
	        	iconMagnify.setVisibility(View.GONE);
	        }

			// The hold icon appears only for status IR or OS. Tapping it lets the user pick a new
			// status code and then enter a reason.
			if (!"IR".equals(sStatusCode) && !"OS".equals(sStatusCode)) {
				iconHold.setVisibility(View.GONE);
			} else {
				iconHold.setVisibility(View.VISIBLE);
				iconHold.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						// Fetches the list of status codes with no key. The reply is parsed like
						// the member-data lists above.
						new GetMemberData(context,"status", "", new GetMemberData.FragmentCallback() {
		        			@Override
		        			public void onTaskDone(String data) {
		        				
		        				try {	
		        					context.getSharedPreferences("login_data",Context.MODE_PRIVATE).edit();
		        					
		    					    // Same array wrapping as the approve chain. Text that is not
		    					    // an array is printed and no dialog opens.
		    					    JSONObject obj = new JSONObject("{'MemberData':" + data + "}");
		        	    		    JSONArray jresults = obj.getJSONArray("MemberData");
		        			    
		                	        String[] data_description = new String[jresults.length()];
		                	        final ListView lvMarkerStatus = new ListView(context);
		                
		        	    	 	    stringMarkerStatusArrayList = new ArrayList<String>();
		        				    dialog = null;
		        	                
	    			    		    for (int loop = 0; loop < jresults.length(); loop++)
	    			    	  	    {
	          	                        String return_code = jresults.getJSONObject(loop).getString("return_code");
	          	                        String description = jresults.getJSONObject(loop).getString("return_description");
	          	                    
	          	                        stringMarkerStatusArrayList.add(return_code);
	          	                        data_description[loop] = description;
	                	                    
	                	                // As above, the last listener set is the one used. All
	                	                // share the same code list, which is indexed by position.
	                	                lvMarkerStatus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								            @Override
								            public void onItemClick(AdapterView<?> parent, View view,
								                int position, long id) {
								       		
								                String status[] = stringMarkerStatusArrayList.toArray(new String[stringMarkerStatusArrayList.size()]);
	          	                    		    String return_code = status[position];
	          	                    	
										        if (dialog!= null) 
										        {
											        dialog.cancel();
										        }
	          	                    		    // The chosen code is not saved yet.
	          	                    		    // alertDialogComments first asks for a reason and
	          	                    		    // only then starts SaveStatusTask.
	          	                    		    alertDialogComments(context, lWOID, lModuleCode, return_code, Tab1Callback);
									        }
								        });//lvMarkerStatus
	    			    		    }
								  
								    AlertDialog.Builder builder5 = new AlertDialog.Builder(context);
								    // Setting Dialog Title
								    builder5.setTitle("Select a Status");
								    lvMarkerStatus.setAdapter(new ArrayAdapter<String>(context,
										    android.R.layout.simple_list_item_1,
										    android.R.id.text1, data_description));
								    builder5.setView(lvMarkerStatus);
								
								    dialog = builder5.create();
								  
								    // Showing Alert Message
								    dialog.show();
									
								} catch (JSONException e) {
			    					e.printStackTrace();
			        			}
		        		    }
		      		    }).execute();//GetMemberData main
					}
				}); 
			}

			// In-route rows show the barcode icon and the in-route drawable. This also hides the
			// magnify icon the SO check may have shown.
			if ("IR".equals(sStatusCode)) {
				llActions.setVisibility(View.VISIBLE);
				llStatusBar.setVisibility(View.GONE);
				iconCamera.setVisibility(View.GONE);
				iconDetails.setVisibility(View.GONE);
				iconMagnify.setVisibility(View.GONE);
				iconBarcode.setVisibility(View.VISIBLE);
				txtstatus.setVisibility(View.VISIBLE);
				txtstatus.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_in_route, 0);
	
				iconBarcode.setTag(rowItem); 
				iconBarcode.setClickable(true);
				iconBarcode.setFocusable(true);				
				iconBarcode.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

		    			// The save runs only when access_barcode is not "YES". With "YES" the tap
		    			// does nothing here.
		    			if (!"YES".equals(access_barcode)) {

					    	// Moves the job to status OS with an empty comment. The callback
					    	// reloads without checking the reply.
					    	new SaveStatusTask(context, lWOID, lModuleCode, "OS", "", new SaveStatusTask.FragmentCallback() {
				       			@Override
				       			public void onTaskDone(String data, String work_order_id, String task_type) {
						    		new GetWorkOrders(context, filteredRows, new GetWorkOrders.GetWorkOrdersFragmentCallback() {
	
						       			@Override
						       			public void onGetWorkTaskDone(List<RowItemGeneral> result) {
						    		    	filteredRows = result;
						       				CustomAdapter.this.rowItem = filteredRows;
						       				getFilter().filter(inputSearch.getText().toString());
						    				notifyDataSetChanged();
						                } 
				      				}).execute();
				      		    }//onTaskDone
				       		}).execute();//SaveStatusTask
		    			}
					}
				});//iconBarcode
	
			} else if (!"OS".equals(sStatusCode) && !"AC".equals(sStatusCode)) {
				// Reached for any status other than IR, OS and AC. CP and C count as closed, and
				// every other code gets the tappable status bar.
				if (!"CP".equals(sStatusCode) && !"C".equals(sStatusCode)) {
					txtstatus.setVisibility(View.GONE);
					llActions.setVisibility(View.GONE);
					llStatusBar.setVisibility(View.VISIBLE);
	
					// Only H gets its own text. Every other open code, or a null code, asks the
					// user to tap when in route.
					if ("H".equals(sStatusCode)) {
						txtstatuscode.setText("ON HOLD");
					} else {
						String valueView = "TAP when In-Route";
						txtstatuscode.setText(valueView);
					}
	
					txtstatuscode.setTag(rowItem); 
					txtstatuscode.setClickable(true);
					txtstatuscode.setFocusable(true);				
					txtstatuscode.setOnClickListener(new View.OnClickListener() {
	
						public void onClick(View v) {
		
							// This branch is never entered with IR, so each tap opens the in-route
							// confirmation.
							if (!"IR".equals(sStatusCode)) {
								alertConfirmed("Status", "Confirm you are In-Route?", lWOID, lModuleCode, Tab1Callback);
			    			}
			    		}
					});
				} else {
					// Closed
					llActions.setVisibility(View.GONE);
					llStatusBar.setVisibility(View.GONE);
					// Closed rows hide the actions, the status bar and this view, leaving only the
					// check drawable as the status.
					llview.setVisibility(View.GONE);
					txtstatus.setVisibility(View.VISIBLE);
					txtstatus.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_check, 0);
				}
			} else {
	        	// Reached only for OS and AC. Both show camera, details and status, and differ
	        	// only in the drawable.
	        	llActions.setVisibility(View.VISIBLE);
				llStatusBar.setVisibility(View.GONE);
				iconCamera.setVisibility(View.VISIBLE);		
				txtstatus.setVisibility(View.VISIBLE);
				if ("AC".equals(sStatusCode)) {
					txtstatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_activated, 0);
				} else {
					txtstatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_on_site, 0);
				} 
	
				iconCamera.setOnClickListener(new View.OnClickListener() {
	
					public void onClick(View v) {
	
						// Hands the upload screen the row id and module code as bundle extras.
						Intent ii = new Intent(context, UploadActivity.class);
						Bundle dataBundle = new Bundle();
						dataBundle.putString("wosoid", lWOID);
						dataBundle.putString("module", lModuleCode);
						ii.putExtras(dataBundle);                 
						context.startActivity(ii);
					}
				});
			
				iconBarcode.setVisibility(View.GONE);
				iconDetails.setVisibility(View.VISIBLE);
				iconDetails.setTag(rowItem);
				iconDetails.setClickable(true);
				iconDetails.setFocusable(true);
				iconDetails.setOnClickListener(new View.OnClickListener() {
	            
					public void onClick(View v) { 
	            	
						SharedPreferences prefsMembership = context.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
						String member_url = prefsMembership.getString("member_url", null);
	
						SharedPreferences prefs = context.getSharedPreferences("login_data",Context.MODE_PRIVATE);
						String memberKey = prefs.getString("memberID", null);
						String lTempUrl = "";
					
						Intent i = new Intent(context, hwmPopupWebView.class);
						Bundle dataBundle = new Bundle();
					
						// WO rows open the wo_close page and every other module opens the so_close
						// page. Both pass the row id as the wo parameter in edit mode.
						if ("WO".equals(lModuleCode)) {
							lTempUrl = member_url + context.getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID;
	                	} else {
	            			lTempUrl = member_url + context.getString(R.string.so_close) + "?mode=edit&wo=" + lWOID;
	                	}
	                
						dataBundle.putString("requested_job_cost_url", lTempUrl);
						i.putExtras(dataBundle);   
					
						// Started through the fragment's interface with request code 23, so the
						// result reaches whoever set the callback, not this adapter.
						myInterface.myStartActivityForResult(i, 23); 
	            	}
	        	});
			}
		}
	    
        // These fields are set on every row that is not the placeholder. Branches above only
        // change visibility, icons and listeners.
        title.setText(sTitle);
        txt1.setText(txt1_text);

        txt2.setText(sTask);
        txt4.setText(sPriority);
    	txt3.setVisibility(View.VISIBLE);
        txt3.setText("Status: " + status);
        // An empty value or the text "null" shows UNASSIGNED. An actual null value gives "Crew:
        // null".
        if ("".equals(txt7_text) || "null".equals(txt7_text)  ) {
        	txt7.setText("Crew: UNASSIGNED");
        } else {
        	txt7.setText("Crew: "+txt7_text);
        }
        
        // The description line is hidden when empty or "null", so the row gets shorter.
        if ("".equals(txt8_text) || "null".equals(txt8_text)) { 
        	txt8.setVisibility(View.GONE);
        } else {
        	txt8.setVisibility(View.VISIBLE);
        	txt8.setText("Desc: "+txt8_text);
        }
        
        return view;
    }

	/**
	 * Opens a comment dialog for a status change. The reason is required: on Save with text,
	 * SaveStatusTask sends the code and comment and a reload follows. With empty text the dialog
	 * closes and a warning is shown instead. The inflater uses the context passed in, while the
	 * task and warning use the adapter's activity.
	 */
	public void alertDialogComments(final Context context, final String lWOID, final String lModuleCode, final String status, SaveStatusTask.FragmentCallback  tab1Callback) {

    	AlertDialog.Builder builder5 = new AlertDialog.Builder(context);
	
    	LayoutInflater inflater = LayoutInflater.from(context);
		final View textEntryView = inflater.inflate(R.layout.popup_comment_a, null);
		// setCancelable(false) means back or an outside tap cannot close it. Only Cancel and Save
		// close the dialog.
		builder5.setView(textEntryView).setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
           }
    	});
		
		final AlertDialog dialog2 = builder5.create();
	
		Button btnSaveStatus = (Button)textEntryView.findViewById(R.id.btnSaveStatus); 
	
		btnSaveStatus.setOnClickListener(new View.OnClickListener() {
		 @Override
	     public void onClick(View v) {					
			  
			EditText etComment = (EditText) textEntryView.findViewById(R.id.statusComments);
			// Upper-cases the text and turns each single quote into a double quote. For example,
			// don't wait becomes DON"T WAIT.
			String comments = etComment.getText().toString().toUpperCase().replaceAll("'", "\"");
			
			// Only an empty string is refused. Text made only of spaces is sent as a comment.
			if (!"".equals(comments)) {
				new SaveStatusTask(CustomAdapter.this.context, lWOID, lModuleCode, status, comments, new SaveStatusTask.FragmentCallback() {

		        	public void onTaskDone(String data, String work_order_id, String task_type) {
		        		
		        		new GetWorkOrders(CustomAdapter.this.context, filteredRows, new GetWorkOrders.GetWorkOrdersFragmentCallback() {
		        			@Override
		        			public void onGetWorkTaskDone(List<RowItemGeneral> result) {
	
		        				filteredRows = result;
		        				rowItem = filteredRows;
	
		        				getFilter().filter(inputSearch.getText().toString());
		        				notifyDataSetChanged();
		                	}
		      		    }).execute();
		      		}//onTaskDone
		       	}).execute();//SaveStatusTask
		          
		    	// The dialog closes as soon as the task starts, without waiting for the save or
		    	// the reload.
		    	dialog2.dismiss();
			} else {
				dialog2.dismiss();
				alertNotification(CustomAdapter.this.context, "Warning", "You must enter a reason before submitting a status change.");
		    } 
		  }
		});
		
	    dialog2.show();
	}

	/**
	 * Asks the user to confirm the in-route change. Confirm saves status IR with an empty comment
	 * and then reloads the list. The title and message come from the caller. The callback
	 * parameter is not used inside.
	 */
	public void alertConfirmed(String sTitle, String message, final String woid, final String lWoType, SaveStatusTask.FragmentCallback  callback) {
		
	       AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
		   // Setting Dialog Title
		   builder2.setTitle(sTitle);
		   // Setting Dialog Message
		   builder2.setMessage(message).setCancelable(false).setPositiveButton("Confirm Status", new DialogInterface.OnClickListener() {
	        	  
	        	public void onClick(DialogInterface dialog, int id) {
	        		
	        		dialog.cancel();
	        		
	        		// The reload runs whenever the save calls back, whatever the reply data says.
	        		new SaveStatusTask(context, woid, lWoType, "IR", "", new SaveStatusTask.FragmentCallback() {

			       		@Override
			       		public void onTaskDone(String data, String work_order_id, String task_type) {
	
			       			new GetWorkOrders(context, filteredRows, new GetWorkOrders.GetWorkOrdersFragmentCallback() {
	
			       				@Override
			       				public void onGetWorkTaskDone(List<RowItemGeneral> result) {
	
	        		    	 		filteredRows = result;
	        						rowItem = filteredRows;
	
	        						getFilter().filter(inputSearch.getText().toString());
	        						notifyDataSetChanged();
	        			        }
	        		        }).execute();
	        		    }
	        		}).execute();
        		}
	  		 }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
	   			});

		   AlertDialog sDialog = builder2.create();	
		   sDialog.show();
	   }
	
	
	/**
	 * Confirms, then sends a REJECT for a service request. A SUCCESS reply shows a confirmation
	 * and reloads the list. Any other message is shown as an error.
	 */
	public void alertReject(final String call_id) {
		
	       AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
		   builder2.setTitle("REJECT");
		   builder2.setMessage("Are you sure you want to reject this request?").setCancelable(false).setPositiveButton("Reject", new DialogInterface.OnClickListener() {
	        	  
	        	public void onClick(DialogInterface dialog, int id) {
	        		dialog.cancel();
	        		
	        		// Rejection sends empty crew and task codes, unlike approval, which sends the
	        		// picked ones.
	        		new SubmitMemberData(context, "SR", "REJECT", "", "", call_id, new SubmitMemberData.MemberDataFragmentCallback() {
	      				       public void onSaveDone(String data, String type) {
	      				    	   try {
	      				    			JSONObject obj = new JSONObject(data);
	      				    			// As with approval, a missing or failed return_message
	      				    			// skips the confirmation and the reload.
	      				    			String return_message = obj.getString("return_message");
	      				    			if (!"SUCCESS".equals(return_message)) {
	      				    				alertNotification(context, "Oops!", return_message);
	      				    				return;
	      				    			}
	      				    			alertNotification(context, "Confirmation", "Request rejected successfully.");
	      				    			new GetWorkOrders(context, filteredRows, new GetWorkOrders.GetWorkOrdersFragmentCallback() {
	      				    		
	      					       			@Override
	      					       			public void onGetWorkTaskDone(List<RowItemGeneral> result) {
	      					       				
	      					    		    	filteredRows = result;
	      					    		    	rowItem = filteredRows;
	      					       				
	      					       				getFilter().filter(inputSearch.getText().toString());
	      					    				notifyDataSetChanged();
	      					       			}
	
	      					      		}).execute();
	      				        	} catch (JSONException e) {
	      								e.printStackTrace();
	      							}
	      				       }
	      			        }).execute();
	        	     }})
	        		     
	  		 .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
	   			});

		   AlertDialog sDialog = builder2.create();	
		   sDialog.show();
	   }
	
	/**
	 * Shows a one-button message dialog that only OK can close. Approval and rejection results and
	 * the empty-reason warning use it.
	 */
	public void alertNotification(Context context, String title, String message) {
			
           AlertDialog.Builder builder2 = new AlertDialog.Builder(context);
         
           // Setting Dialog Title
           builder2.setTitle(title); 
         
           // Setting Dialog Message
           builder2.setMessage(message).setCancelable(false).setNegativeButton("OK", new DialogInterface.OnClickListener() {
 	          public void onClick(DialogInterface dialog, int id) {
 	                dialog.cancel();
 	           }
 	    	});
                    
           // Showing Alert Message
           AlertDialog dialog2 = builder2.create();
           dialog2.show();
     }
	 
	//Filter Class
	@SuppressLint("DefaultLocale")
	@Override
	public Filter getFilter() {
	  // A new Filter is built on each call. performFiltering runs on a worker thread and
	  // publishResults on the UI thread, so filteredRows is only swapped on the UI thread.
	  return new Filter() {
	 		
	 	@Override
    	protected FilterResults performFiltering(CharSequence constraint) {
    		// Builds a new result each time and never changes rowItem, so filtering cannot lose
    		// rows from the full list.
    		FilterResults filterResults = new FilterResults();
    		List<RowItemGeneral> tempList= new ArrayList<RowItemGeneral>();//contains the filtered items
    		// A null or empty constraint returns the whole list. Any other constraint keeps the
    		// rows that contain it in at least one of five fields.
    		if(constraint != null && constraint.length() > 0){
    			for(RowItemGeneral the_object: rowItem){
    				// The match ignores case and checks title, txt1, service type code, txt7 and
    				// txt2. For example, "ab" matches a title of "12AB3". Each of these getters
    				// must return non-null text, or the comparison throws.
    				if (the_object.getTitle().toUpperCase().contains(constraint.toString().toUpperCase())
    						|| the_object.getTxt1().toUpperCase().contains(constraint.toString().toUpperCase())
    	    				|| the_object.getServiceTypeCode().toUpperCase().contains(constraint.toString().toUpperCase())
    	    				|| the_object.getTxt7().toUpperCase().contains(constraint.toString().toUpperCase())
    	    				|| the_object.getTxt2().toUpperCase().contains(constraint.toString().toUpperCase())) {
	    					tempList.add(the_object);
	    			}
    			}//for
            
    	    	filterResults.count = tempList.size();
    	    	filterResults.values = tempList;
        	} else {
    	    	// The full list itself is returned, not a copy, so after an empty search
    	    	// filteredRows and rowItem are the same object again.
    	    	filterResults.count = rowItem.size();
    	    	filterResults.values = rowItem;
        	}
    	    return filterResults;
	    }

    	@SuppressLint("DefaultLocale")
	    @Override
		protected void publishResults(CharSequence constraint,
		FilterResults results) {
			// Swapped in on the UI thread. The cast holds because performFiltering only stores
			// lists of RowItemGeneral.
			filteredRows = (List<RowItemGeneral>) results.values;
			// An empty result invalidates the data set instead of reporting a change, so the list
			// treats its old rows as gone.
			if (results.count == 0) {
			   notifyDataSetInvalidated();
			} else {
			   notifyDataSetChanged();
			}
		}
	};
  }

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Checks whether the user may open a work order. It shows a progress dialog, posts the module,
	 * work order id and stored member and employee keys as JSON, then reads return_message from
	 * the first element of the reply array. Anything but SUCCESS shows a toast.
	 */
	@SuppressLint("DefaultLocale")
	public class TaskCheckWorkOrderAccess extends
	AsyncTask<String, Void, String> {
	
	Context context;
	ProgressDialog progressDialog;
	
	private String module_code;
	private String member_key;
	private String crew_id;
	private String wo_id;
	private String module;
	
	/**
	 * Only module and work order id come from the caller. The keys and URL are read from
	 * preferences when the task runs.
	 */
	public TaskCheckWorkOrderAccess(Context context, String module2, String wo_id2) {
	this.context = context;
	this.wo_id = wo_id2;
	this.module = module2;
	}
	
	@Override
	protected void onPreExecute() {
	
	// Indeterminate spinner. This overload makes it non-cancelable, so it stays until
	// onPostExecute dismisses it.
	progressDialog = ProgressDialog.show(this.context, "",
	"Checking Access", true);
	}
	
	
	@SuppressLint("DefaultLocale")
	@Override
	protected String doInBackground(String... params) {
	
	SharedPreferences prefs = context.getSharedPreferences("login_data",Context.MODE_PRIVATE);
	// Read from the login_data preferences under memberKey and employeeID. Either may be null if
	// never stored.
	String member_key = prefs.getString("memberKey", null);
	String employee_id = prefs.getString("employeeID", null);
	
	SharedPreferences prefsMembership = context.getSharedPreferences("membership_data",Context.MODE_PRIVATE);
	String member_url = prefsMembership.getString("member_url_web_services", null);
	
	String results = "";
	
	// Collected as pairs, then copied into a JSON object. org.json's put removes a key whose value
	// is null, so a missing preference leaves that field out of the body.
	final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	nameValuePairs.add(new BasicNameValuePair("member_key", member_key));
	nameValuePairs.add(new BasicNameValuePair("module", module));
	nameValuePairs.add(new BasicNameValuePair("wo_id", wo_id));
	nameValuePairs.add(new BasicNameValuePair("employee_id", employee_id));
	
	HttpClient httpclient = new DefaultHttpClient();
	final HttpParams httpParams = httpclient.getParams();
	// The connect and read timeouts are both set to 15 seconds.
	HttpConnectionParams.setConnectionTimeout(httpParams, 15000);
	HttpConnectionParams.setSoTimeout(httpParams, 15000);
	
	JSONObject json = new JSONObject();
	
	try {
	
	// The service path is appended directly to the stored web-services base URL.
	HttpPost httppost = new HttpPost(member_url + "hwServices/CISService.svc/CheckWorkOrderAccess");
	
	for (NameValuePair p : nameValuePairs) 
	{
	json.put(p.getName(), p.getValue());
	}
	
	// The JSON text becomes the request body, and both headers mark the exchange as JSON.
	StringEntity se = new StringEntity(json.toString());
	httppost.setEntity(se);
	httppost.setHeader("Accept", "application/json");
	httppost.setHeader("Content-type", "application/json");
	
	HttpResponse response = httpclient.execute(httppost);
	HttpEntity entity = response.getEntity();
	
	// A reply with no entity leaves results empty. onPostExecute then fails to parse it and shows
	// the toast.
	if(entity != null)
		results = RestClient.convertStreamToString(entity.getContent());
	} catch (JSONException e){
	} catch (IOException io) {
	} finally {
		// Runs on success and on failure, so connections are released either way. Caught
		// exceptions leave results as the empty string.
		httpclient.getConnectionManager().shutdown();
	}
	
	return results;
	}//doinbackground
	
	
	@Override
	protected void onPostExecute(String data) {
		super.onPostExecute(data);
		progressDialog.dismiss();
		String return_id = "";
		try {
			// The reply must be JSON array text. For example, [{"return_message":"success"}]
			// yields "success". Empty text, a non-array reply or an empty array throws, and
			// return_id stays empty.
			JSONObject obj = new JSONObject("{'CheckAccessResults':" + data + "}");
			JSONArray jresults = obj.getJSONArray("CheckAccessResults");
			return_id = jresults.getJSONObject(0).getString("return_message");
		} catch (JSONException e) {
			e.printStackTrace();
			return_id = "";
		}
		
		// Compared after upper-casing, so any letter case of SUCCESS passes. Everything else,
		// including a failed request, shows the long toast in the screen centre.
		if (!return_id.toUpperCase().equals("SUCCESS")) {
			Toast toast = Toast.makeText(
		    context,
		    "You must close another work order or place a work order on hold before getting access to this work order.",
		    Toast.LENGTH_LONG);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
	}
	}
	
}
