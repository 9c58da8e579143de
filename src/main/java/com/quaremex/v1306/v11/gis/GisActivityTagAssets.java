/*
 * Lets the user pick assets on a map and attach them to a service order. onCreate centers the map
 * from the extras. HiperGISService then delivers graphics that fill both the overlay and a
 * multiple-choice list, and assetCodes is filled in the same loop, so list row i and assetCodes
 * entry i name the same asset. tagAssets reads the checked rows back by that index and sends them,
 * and the screen closes once TagAssets replies.
 */
package com.quaremex.v1306.v11.gis;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.HiperGISService;
import com.quaremex.v1306.tasks.TagAssets;
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags assets to a service order (extras wo_rec_id, latitude, longitude). The map is centered on
 * the order and shows the assets HiperGISService returns; the checked ones are sent with TagAssets
 * as a comma-separated list of asset codes, and the activity closes with RESULT_OK.
 */
public class GisActivityTagAssets extends AppCompatActivity {

    private MapView mMapView;
    private ListView lvTagAssets;
    /**
     * Parallel by index to the list labels; tagAssets reads it.
     */
    private ArrayList<String> assetCodes = new ArrayList<>();
    private String wo_rec_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gis_tag_assets);
        Bundle extras = getIntent().getExtras();
        // The extras bundle must be present; a missing one fails here.
        wo_rec_id = extras.getString("wo_rec_id");

        mMapView = findViewById(R.id.mapView);
        mMapView.setMap(new ArcGISMap(Basemap.createImageryWithLabelsVector()));
        // Both callers open this screen only when the order has a latitude.
        mMapView.setViewpointCenterAsync(new Point(Double.parseDouble(extras.getString("longitude")),
                Double.parseDouble(extras.getString("latitude")), SpatialReferences.getWgs84()));
        final GraphicsOverlay graphicsOverlay = new GraphicsOverlay();
        // The overlay is added before the service replies; its graphics appear when the callback
        // adds them.
        mMapView.getGraphicsOverlays().add(graphicsOverlay);

        lvTagAssets = findViewById(R.id.lvTagAssets);
        new HiperGISService(this, new HiperGISService.HiperGISServiceFragmentCallback() {
            @Override
            public void onHiperGISServiceTaskDone(ArrayList<Graphic> graphics, List<RowItemGeneral> rowItemsTasks) {
                graphicsOverlay.getGraphics().addAll(graphics);
                ArrayList<String> labels = new ArrayList<>();
                for (Graphic graphic : graphics) {
                    // The label and this entry come from the same graphic, which keeps each row
                    // aligned with its code.
                    assetCodes.add((String) graphic.getAttributes().get("asset_code"));
                    labels.add(graphic.getAttributes().get("asset_code") + " - " + graphic.getAttributes().get("asset_desc"));
                }
                lvTagAssets.setAdapter(new ArrayAdapter<>(GisActivityTagAssets.this, android.R.layout.simple_list_item_multiple_choice, labels));
            }
        }).execute();

        findViewById(R.id.btnTagAssets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tagAssets();
            }
        });
    }

    private void tagAssets() {
        String taggedAssets = "";
        String delimiter = "";
        SparseBooleanArray checked = lvTagAssets.getCheckedItemPositions();
        // Example: with codes [A, B, C] and rows 0 and 2 checked, the loop builds "A,C". The
        // delimiter becomes "," only after the first match, so there is no leading comma. With
        // nothing checked, or before the list loads, an empty string is sent.
        for (int i = 0; i < assetCodes.size(); i++) {
            if (checked.get(i)) {
                taggedAssets += delimiter + assetCodes.get(i);
                delimiter = ",";
            }
        }
        new TagAssets(this, wo_rec_id, taggedAssets, new TagAssets.TagAssetsCallback() {
            @Override
            public void onTagAssetsDone(String result) {
                // The result text is not inspected; any reply ends the screen with RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        }).execute();
    }

    @Override
    protected void onPause() {
        // The map view is paused before and resumed after the activity's own lifecycle calls, and
        // it is disposed in onDestroy.
        mMapView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.resume();
    }

    @Override
    protected void onDestroy() {
        mMapView.dispose();
        super.onDestroy();
    }
}
