package com.quaremex.v1306.v11;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.quaremex.v1306.R;
import com.quaremex.v1306.hwmPopupWebView;
import com.quaremex.v1306.hwmPopupWebViewInspectionWorkOrder;
import com.quaremex.v1306.hwmPopupWebViewV2;
import com.quaremex.v1306.tasks.DoesInspectionExist;
import com.quaremex.v1306.tasks.StartActivityForResultInterface;
import com.quaremex.v1306.v11.adapters.WorkDetailAdapter;
import com.quaremex.v1306.v11.workorder.WorkOrderMaster;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard fragment that turns a map tap into either a job screen for a work graphic or a feature
 * panel for an asset graphic.
 */
public class hwGisDashboardFragment_a extends Fragment
        implements WorkDetailAdapter.EventListener, StartActivityForResultInterface, SwipeRefreshLayout.OnRefreshListener

{

    private boolean blnExpanded;
    private boolean blnWorkExists;
    private Point clickPoint;
    /**
     * Side and bottom margin applied to the feature panel when it expands.
     */
    private int defaultMargin;
    /**
     * Target height of the feature panel in pixels, used as the end of the expand animation.
     */
    private int height;
    private ImageView icnExpand;
    private LinearLayout llFeatureInformation;
    private GraphicsOverlay mAssetGraphicsOverlay;
    private Callout mCallout;
    private GraphicsOverlay mWorkGraphicsOverlay;
    private ProgressBar progressBar;
    private ScrollView scrollView;
    private TextView txtFeatureTitle;
    private String uniqueAssetID;
    private MapView mMapView;


    /**
     * Runs two independent identify operations at the same screen point, one against the work
     * overlay and one against the asset overlay. A work hit launches a screen for that job. An
     * asset hit opens the feature panel. Both can fire for one tap, and each has its own done
     * listener.
     */
    private void searchWorkAndGISLayer_asClick(android.graphics.Point point) {

        // Reset before each identify because the done listener reads this field to decide whether
        // to fall back to the GIS layer search.
        blnWorkExists = false;
        // The 10 is the identify tolerance around the tap. Passing false asks for graphics rather
        // than popups only, which the getGraphics calls below rely on.
        final ListenableFuture<IdentifyGraphicsOverlayResult> identifyGraphics = mMapView.identifyGraphicsOverlayAsync(mWorkGraphicsOverlay, point, 10, false);
        identifyGraphics.addDoneListener(new Runnable() {
            @Override
            public void run() {

                try {

                    // Only the first graphic returned is used; any others under the tap are
                    // ignored. get() is called after the future is done, so it returns the stored
                    // result without blocking.
                    if (!identifyGraphics.get().getGraphics().isEmpty()) {
                        Graphic graphic = identifyGraphics.get().getGraphics().get(0);
                        graphic.setSelected(true);

                        // info that we need...
                        String lWOID = graphic.getAttributes().get("wo_id").toString();
                        String lServiceTypeCode = graphic.getAttributes().get("service_type_code").toString();
                        String lModuleCode = graphic.getAttributes().get("module_code").toString();
                        String lRecID = graphic.getAttributes().get("wo_rec_id").toString();
                        String lLatitude = graphic.getAttributes().get("latitude").toString();
                        String lLongitude = graphic.getAttributes().get("longitude").toString();
                        String sStatusCode = graphic.getAttributes().get("status_code").toString();
                        Intent intent;
                        Bundle bundle;

                        // Work requests open the approval page
                        if ("WR".equals(lModuleCode)) {

                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                            String member_url = sharedPreferences.getString("member_url", null);
                            SharedPreferences sharedPreferences_login = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                            String formatted_layer_form_type_id = sharedPreferences_login.getString("memberID", null);

                            intent = new Intent(getActivity(), hwmPopupWebView.class);

                            bundle = new Bundle();
                            // The URL is member_url, then the resource path, then the query. For
                            // example, wo_id 123 ends in "?module=WR&soWoID=123". Service requests
                            // at 114 use "?action=MOBILE&callID=123" instead.
                            bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_request_approve) + "?module=WR&soWoID=" + lWOID);
                            intent.putExtras(bundle);

                            // Go
                            getActivity().startActivityForResult(intent, 1);

                        } else if ("SR".equals(lModuleCode)) {

                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                            String member_url = sharedPreferences.getString("member_url", null);
                            SharedPreferences sharedPreferences_login = getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);
                            String formatted_layer_form_type_id = sharedPreferences_login.getString("memberID", null);

                            intent = new Intent(getActivity(), hwmPopupWebView.class);

                            bundle = new Bundle();
                            bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_request_approve) + "?action=MOBILE&callID=" + lWOID);
                            intent.putExtras(bundle);

                            // Go
                            getActivity().startActivityForResult(intent, 1);

                        } else {

                            // Shown before the inspection lookup starts and hidden in each
                            // onTaskDone callback at 142 and 275.
                            progressBar.setVisibility(View.VISIBLE);

                            /*
                                WATER, ELECTRIC, GAS and METERING jobs open the survey form;
                                other jobs check for an inspection first and fall back to the work order.
                             */

                            if (!"WATER".equals(lServiceTypeCode) && !"ELECTRIC".equals(lServiceTypeCode) && !"GAS".equals(lServiceTypeCode) && !"METERING".equals(lServiceTypeCode)) {

                                new DoesInspectionExist(getActivity(), lModuleCode, lWOID, new DoesInspectionExist.FragmentCallback() {

                                    public void onTaskDone(String InspExists_result) {

                                        Intent intent;
                                        Bundle bundle;

                                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                        String member_url = sharedPreferences.getString("member_url", null);
                                        getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

                                        progressBar.setVisibility(View.GONE);

                                        int iInspection_CT = 0;
                                        try {
                                            // parse the JSON
                                            JSONObject json_data = new JSONObject(InspExists_result);

                                            // parse the array of data
                                            JSONArray InspectionExists_array = json_data.getJSONArray("InspectionExist");

                                            // The result must look like
                                            // {"InspectionExist":[{"return_value":"n"}]}. A
                                            // missing key, an empty array or unparseable JSON
                                            // throws JSONException. That lands in the catch at
                                            // 232, which opens the same STATUSCHANGED work order
                                            // form as a zero count.
                                            String value1 = InspectionExists_array.getJSONObject(0).getString("return_value");
                                            iInspection_CT = Integer.parseInt(value1);

                                            // A positive count means an inspection exists. WO jobs
                                            // then open WorkOrderMaster with ACTION
                                            // INSPECTION_EXISTS; every other module opens the
                                            // inspection web form.
                                            if (iInspection_CT > 0) {
                                                if ("WO".equals(lModuleCode)) {

                                                    // Work order with an existing inspection
                                                    intent = new Intent(getActivity(), WorkOrderMaster.class);
                                                    bundle = new Bundle();
                                                    bundle.putString("module_code", lModuleCode);

                                                    // Latitude and longitude are passed as a pair, gated
                                                    // on latitude alone. "".equals is evaluated first,
                                                    // so the null test only matters when the value is
                                                    // not empty.
                                                    if (!"".equals(lLatitude) && lLatitude != null) {
                                                        bundle.putString("latitude", lLatitude);
                                                        bundle.putString("longitude", lLongitude);
                                                    }

                                                    // This launch differs from the zero-count one at 214
                                                    // in its ACTION value. It also always uses wo_close,
                                                    // because only WO jobs reach this branch.
                                                    bundle.putString("ACTION", "INSPECTION_EXISTS");
                                                    bundle.putString("service_type_code", lServiceTypeCode);
                                                    bundle.putString("wo_id", lWOID);
                                                    bundle.putString("wo_rec_id", lRecID);
                                                    // For example, wo_id 123 gives member_url + wo_close
                                                    // path + "?mode=edit&wo=123".
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                    bundle.putString("so_wo_status_code", sStatusCode);

                                                    intent.putExtras(bundle);

                                                    // Go
                                                    getActivity().startActivityForResult(intent, 1);

                                                } else {

                                                    // Display the Inspection form
                                                    intent = new Intent(getActivity(), hwmPopupWebViewInspectionWorkOrder.class);


                                                    bundle = new Bundle();
                                                    // For example, module SO and wo_id 123 end in
                                                    // "?module=SO&action=INSPECTION&uReq=123".
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.inspect) + "?module=" + lModuleCode + "&action=INSPECTION&uReq=" + lWOID);

                                                    // Startup related data
                                                    bundle.putString("dashboard_mode", "RELOAD_DASHBOARD");
                                                    bundle.putString("jobcode", lWOID);
                                                    bundle.putString("module", lModuleCode);

                                                    intent.putExtras(bundle);

                                                    // Go
                                                    getActivity().startActivityForResult(intent, 1);

                                                }


                                            } else {
                                                // Setup work order form...
                                                intent = new Intent(getActivity(), WorkOrderMaster.class);
                                                bundle = new Bundle();
                                                bundle.putString("module_code", lModuleCode);

                                                if (!"".equals(lLatitude) && lLatitude != null) {
                                                    bundle.putString("latitude", lLatitude);
                                                    bundle.putString("longitude", lLongitude);
                                                }

                                                // parameters for launching work order mode
                                                bundle.putString("ACTION", "STATUSCHANGED");
                                                bundle.putString("service_type_code", lServiceTypeCode);
                                                bundle.putString("wo_id", lWOID);
                                                bundle.putString("wo_rec_id", lRecID);

                                                // WO jobs close through wo_close. Any other module,
                                                // including unknown codes, closes through so_close.
                                                if ("WO".equals(lModuleCode)) {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                } else {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                                }

                                                bundle.putString("so_wo_status_code", sStatusCode);

                                                intent.putExtras(bundle);

                                                // Go
                                                getActivity().startActivityForResult(intent, 1);
                                            }
                                        } catch (JSONException e) {
                                            // Setup work order form...
                                            intent = new Intent(getActivity(), WorkOrderMaster.class);
                                            bundle = new Bundle();
                                            bundle.putString("module_code", lModuleCode);
                                            if (!"".equals(lLatitude) && lLatitude != null) {
                                                bundle.putString("latitude", lLatitude);
                                                bundle.putString("longitude", lLongitude);
                                            }

                                            if ("WO".equals(lModuleCode)) {
                                                bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                            } else {
                                                bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                            }

                                            bundle.putString("service_type_code", lServiceTypeCode);
                                            // parameters for launching work order mode
                                            bundle.putString("ACTION", "STATUSCHANGED");
                                            bundle.putString("wo_id", lWOID);
                                            bundle.putString("wo_rec_id", lRecID);
                                            bundle.putString("so_wo_status_code", sStatusCode);

                                            intent.putExtras(bundle);

                                            // Go
                                            getActivity().startActivityForResult(intent, 1);
                                        }



                                    }
                                }).execute();

                            } else {

                                new DoesInspectionExist(getActivity(), lModuleCode, lWOID, new DoesInspectionExist.FragmentCallback() {

                                    public void onTaskDone(String InspExists_result) {

                                        Intent intent;
                                        Bundle bundle;

                                        progressBar.setVisibility(View.GONE);

                                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("membership_data", Context.MODE_PRIVATE);
                                        String member_url = sharedPreferences.getString("member_url", null);
                                        getActivity().getSharedPreferences("login_data", Context.MODE_PRIVATE);

                                        int iInspection_CT = 0;
                                        int iSURVEY_ID = 0;
                                        String cFORM_TYPE = "";
                                        String cFORM_TYPE_DESC = "";
                                        String cSURVEY_NAME = "";
                                        String cSURVEY_FORM_TYPE_NAME = "";
                                        try {
                                            // parse the JSON
                                            JSONObject json_data = new JSONObject(InspExists_result);

                                            // parse the array of data
                                            JSONArray InspectionExists_array = json_data.getJSONArray("InspectionExist");

                                            // In this branch both return_value and return_value_2
                                            // are required, while form_type, form_type_desc,
                                            // survey_name and survey_form_type_name are optional
                                            // and stay "" when absent. If return_value_2 is
                                            // missing, the catch at 366 opens the form without
                                            // survey data.
                                            String value1 = InspectionExists_array.getJSONObject(0).getString("return_value");
                                            String value2 = InspectionExists_array.getJSONObject(0).getString("return_value_2");
                                            if (InspectionExists_array.getJSONObject(0).has("form_type")) {
                                                cFORM_TYPE = InspectionExists_array.getJSONObject(0).getString("form_type");
                                            }

                                            if (InspectionExists_array.getJSONObject(0).has("form_type_desc")) {
                                                cFORM_TYPE_DESC = InspectionExists_array.getJSONObject(0).getString("form_type_desc");
                                            }
                                            if (InspectionExists_array.getJSONObject(0).has("survey_name")) {
                                                cSURVEY_NAME = InspectionExists_array.getJSONObject(0).getString("survey_name");
                                            }
                                            if (InspectionExists_array.getJSONObject(0).has("survey_form_type_name")) {
                                                cSURVEY_FORM_TYPE_NAME = InspectionExists_array.getJSONObject(0).getString("survey_form_type_name");
                                            }

                                            iInspection_CT = Integer.parseInt(value1);
                                            iSURVEY_ID = Integer.parseInt(value2);

                                            // Routing in this branch depends only on iSURVEY_ID. A
                                            // survey id of 0 or less opens the same form as the
                                            // no-survey and parse-failure paths.
                                            if (iSURVEY_ID > 0) {
                                                // Display the survey form
                                                intent = new Intent(getActivity(), hwmPopupWebViewV2.class);

                                                bundle = new Bundle();
                                                if ("WO".equals(lModuleCode)) {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                } else {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                                }

                                                // Startup related data
                                                bundle.putString("module_code", lModuleCode);
                                                bundle.putString("module", lModuleCode);

                                                bundle.putString("jobcode", lWOID);
                                                bundle.putString("wo_id", lWOID);
                                                bundle.putString("form_type", cFORM_TYPE);
                                                // The bundle key form_type_desc carries
                                                // survey_form_type_name, not the form_type_desc
                                                // field read at 301.
                                                bundle.putString("form_type_desc", cSURVEY_FORM_TYPE_NAME);
                                                bundle.putString("form_type_survey_id", Integer.toString(iSURVEY_ID));
                                                bundle.putString("wo_rec_id", lRecID);
                                                // Unlike the WorkOrderMaster launches, latitude and
                                                // longitude are passed here even when empty.
                                                bundle.putString("latitude", lLatitude);
                                                bundle.putString("longitude", lLongitude);

                                                intent.putExtras(bundle);

                                                // Go
                                                getActivity().startActivityForResult(intent, 1);
                                            } else {
                                                // No survey: open the form without survey data
                                                intent = new Intent(getActivity(), hwmPopupWebViewV2.class);
                                                bundle = new Bundle();

                                                if ("WO".equals(lModuleCode)) {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                                } else {
                                                    bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                                }

                                                bundle.putString("module_code", lModuleCode);
                                                bundle.putString("module", lModuleCode);

                                                bundle.putString("jobcode", lWOID);
                                                bundle.putString("wo_id", lWOID);
                                                bundle.putString("wo_rec_id", lRecID);
                                                bundle.putString("latitude", lLatitude);
                                                bundle.putString("longitude", lLongitude);

                                                intent.putExtras(bundle);

                                                // Go
                                                getActivity().startActivityForResult(intent, 1);
                                            }
                                        } catch (JSONException e) {

                                            intent = new Intent(getActivity(), hwmPopupWebViewV2.class);
                                            bundle = new Bundle();

                                            if ("WO".equals(lModuleCode)) {
                                                bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.wo_close) + "?mode=edit&wo=" + lWOID);
                                            } else {
                                                bundle.putString("requested_job_cost_url", member_url + getActivity().getString(R.string.so_close) + "?mode=edit&wo=" + lWOID);
                                            }

                                            bundle.putString("module_code", lModuleCode);
                                            bundle.putString("module", lModuleCode);

                                            bundle.putString("jobcode", lWOID);
                                            bundle.putString("wo_id", lWOID);
                                            bundle.putString("wo_rec_id", lRecID);
                                            bundle.putString("latitude", lLatitude);
                                            bundle.putString("longitude", lLongitude);
                                            intent.putExtras(bundle);

                                            // Go
                                            getActivity().startActivityForResult(intent, 1);
                                        }

                                    }
                                }).execute();
                            }
                        }
                        // This flag is set as soon as a work graphic has been handled, before any
                        // DoesInspectionExist callback has run. The check at 403 therefore never
                        // waits on the inspection lookup, and any work hit skips the GIS layer
                        // search.
                        blnWorkExists = true;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!blnWorkExists) {

                    // no work found, so search the GIS layer
                    searchGISLayer_asClick(point);
                } else {

                    progressBar.setVisibility(View.GONE);

                }

            }

        });

        // go get any asset points, not only work click points...

        final ListenableFuture<IdentifyGraphicsOverlayResult> identifyAssetGraphics = mMapView.identifyGraphicsOverlayAsync(mAssetGraphicsOverlay, point, 10, false);
        identifyAssetGraphics.addDoneListener(new Runnable() {
            @Override
            public void run() {

                try {

                    if (!identifyAssetGraphics.get().getGraphics().isEmpty()) {
                        Graphic graphic = identifyAssetGraphics.get().getGraphics().get(0);
                        graphic.setSelected(true);

                        // asset_id, asset_code and asset_desc must all be present. A missing one
                        // is caught at 472, and the panel does not open for that graphic.
                        String sAssetID = graphic.getAttributes().get("asset_id").toString();
                        String sAssetCO = graphic.getAttributes().get("asset_code").toString();
                        String sAssetDS = graphic.getAttributes().get("asset_desc").toString();

                        // found an asset on the map
                        Animation slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
                        llFeatureInformation.startAnimation(slide_up);
                        llFeatureInformation.setVisibility(View.VISIBLE);

                        // Runs from 300 to height over 200 ms. Each update sets the panel to
                        // height with a top margin of 50 and defaultMargin on the other sides.
                        ValueAnimator anim = ValueAnimator.ofInt(300, height);

                        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int val = (Integer) valueAnimator.getAnimatedValue();
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llFeatureInformation.getLayoutParams();
                                layoutParams.height = height;
                                layoutParams.setMargins(defaultMargin, 50, defaultMargin, defaultMargin);

                                llFeatureInformation.setLayoutParams(layoutParams);

                                // resize the scroll view
                                LinearLayout.LayoutParams scrollviewParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                                // getHeight returns the size from the last completed layout pass,
                                // not the height just assigned at 446. For example, a measured
                                // panel of 600 px gives a scroll view of 750 px.
                                scrollviewParams.height = llFeatureInformation.getHeight() + 150;
                                scrollView.setLayoutParams(scrollviewParams);
                                // blnExpanded and the down-arrow icon together mark the panel as
                                // expanded. Both are set on every animation frame.
                                blnExpanded = true;

                                icnExpand.setImageResource(R.drawable.double_arrow_down_w);


                            }
                        });
                        anim.setDuration(200);
                        anim.start();
                        // The callout is placed at clickPoint, a map Point held in a field. The
                        // screen point passed to this method is not converted here.
                        mCallout.setLocation(clickPoint);
                        // The panel's asset key is asset_code; asset_id is read but not stored.
                        uniqueAssetID = sAssetCO;

                        txtFeatureTitle.setText(sAssetDS);

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

        });
    }

}
