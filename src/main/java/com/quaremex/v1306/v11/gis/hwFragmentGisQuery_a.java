/*
 * Shows a work order's assets highlighted on a map. onCreateView sets up the map and an optional
 * pin, then GetGISAssetQuery returns the order's assets as a comma-separated list. getGisLayers
 * fetches the layer definitions, and for each layer with a URL, selectAssets adds that layer and
 * queries it for those assets. Each query selects its matches and zooms to them, so with several
 * layers the view ends on whichever query finishes last. txtGisStatus reports the list or a
 * failure.
 */
package com.quaremex.v1306.v11.gis;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.data.Feature;
import com.esri.arcgisruntime.data.FeatureQueryResult;
import com.esri.arcgisruntime.data.QueryParameters;
import com.esri.arcgisruntime.data.ServiceFeatureTable;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.FeatureLayer;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.quaremex.v1306.R;
import com.quaremex.v1306.tasks.GetGISAssetQuery;
import com.quaremex.v1306.tasks.GetGISLayers;

import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The assets of a work or service order (argument wo_id) on the GIS map: they are selected on
 * every GIS layer by the layer's key field. A latitude and longitude, when given, get a pin and
 * center the map.
 */
public class hwFragmentGisQuery_a extends Fragment {

    private MapView mMapView;
    /**
     * Kept as a field because selectAssets adds layers to it after the asynchronous replies
     * arrive.
     */
    private ArcGISMap map;
    private TextView txtGisStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gis_map, container, false);
        txtGisStatus = view.findViewById(R.id.txtGisStatus);
        mMapView = view.findViewById(R.id.mapView);

        map = new ArcGISMap(Basemap.createImageryWithLabelsVector());
        mMapView.setMap(map);

        Bundle args = getArguments();
        String latitude = args.getString("latitude");
        // Only the latitude is checked; a longitude is expected whenever a latitude is present.
        if (!"".equals(latitude) && latitude != null) {
            // Point takes x first, so longitude goes first.
            Point point = new Point(Double.parseDouble(args.getString("longitude")), Double.parseDouble(latitude), SpatialReferences.getWgs84());
            GraphicsOverlay graphicsOverlay = new GraphicsOverlay();
            mMapView.getGraphicsOverlays().add(graphicsOverlay);
            try {
                // get() waits for the symbol. If creating it fails, no pin is drawn, but the map
                // still centers on the point.
                PictureMarkerSymbol pinSymbol = PictureMarkerSymbol.createAsync((BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.pin)).get();
                graphicsOverlay.getGraphics().add(new Graphic(point, pinSymbol));
            } catch (InterruptedException | ExecutionException e) {
            }
            mMapView.setViewpointCenterAsync(point);
        }

        new GetGISAssetQuery(getActivity(), "WORK_ORDER_ASSETS", "", args.getString("wo_id"), new GetGISAssetQuery.FragmentCallback() {
            @Override
            public void onTaskDone(String result) {
                // "false" is the task's value for no reply or no rows.
                if ("false".equals(result) || "".equals(result)) {
                    txtGisStatus.setText("No assets found.");
                } else {
                    // The result is the comma-separated asset list that selectAssets splits.
                    txtGisStatus.setText("Asset(s): " + result);
                    getGisLayers(result);
                }
            }
        }).execute();
        return view;
    }

    private void getGisLayers(final String asset_list) {
        new GetGISLayers(getActivity(), "0", new GetGISLayers.FragmentCallback() {
            @Override
            public void onTaskDone(String mResponse) {
                try {
                    // Wrapping the reply array in {'FeatureLayers':...} lets org.json read it; a
                    // reply that is not an array shows the error text instead.
                    JSONArray jArray = new JSONObject("{'FeatureLayers':" + mResponse + "}").getJSONArray("FeatureLayers");
                    for (int i = 0; i < jArray.length(); i++) {
                        String layer_url = jArray.getJSONObject(i).getString("layer_url");
                        // Layers without a URL are skipped, whether the value is a JSON null (read
                        // as "null") or empty.
                        if (!"null".equals(layer_url) && !"".equals(layer_url)) {
                            // Every layer is queried with the same asset list, each on its own
                            // key_field.
                            selectAssets(layer_url, jArray.getJSONObject(i).getString("key_field"), asset_list);
                        }
                    }
                } catch (JSONException e) {
                    txtGisStatus.setText("Could not load GIS layers.");
                }
            }
        }).execute();
    }

    /**
     * Adds the layer to the map and selects the features whose key_field value is in the
     * comma-separated asset_list; the map zooms to them.
     */
    private void selectAssets(String layer_url, String key_field, String asset_list) {
        ServiceFeatureTable serviceFeatureTable = new ServiceFeatureTable(layer_url);
        final FeatureLayer featureLayer = new FeatureLayer(serviceFeatureTable);
        featureLayer.setSelectionColor(Color.YELLOW);
        map.getOperationalLayers().add(featureLayer);

        String assetSet = "";
        String delimiter = "";
        // Example: asset_list "A1, B'2" gives " 'A1' , 'B''2' ", so the where clause reads
        // "<key_field> in ( 'A1' , 'B''2' )".
        for (String asset : asset_list.split(",")) {
            // quotes are doubled so a value cannot end the SQL literal
            assetSet += delimiter + " '" + asset.trim().replace("'", "''") + "' ";
            delimiter = ",";
        }
        QueryParameters query = new QueryParameters();
        query.setWhereClause(key_field + " in (" + assetSet + ")");
        final ListenableFuture<FeatureQueryResult> future = serviceFeatureTable.queryFeaturesAsync(query);
        // Runs once the query completes, so future.get() returns without waiting.
        future.addDoneListener(() -> {
            try {
                Geometry extent = null;
                for (Feature feature : future.get()) {
                    featureLayer.selectFeature(feature);
                    // The first feature's extent starts the box, and each later geometry widens it
                    // to cover every match on this layer. A layer with no matches leaves it null,
                    // and the view is not moved.
                    extent = extent == null ? feature.getGeometry().getExtent() : GeometryEngine.combineExtents(extent, feature.getGeometry());
                }
                if (extent != null) {
                    // 10 is the padding around the extent.
                    mMapView.setViewpointGeometryAsync(extent, 10);
                }
            } catch (InterruptedException | ExecutionException e) {
                // This text replaces the asset list shown in the status view.
                txtGisStatus.setText("Could not select assets on a GIS layer.");
            }
        });
    }

    @Override
    public void onPause() {
        mMapView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.resume();
    }

    @Override
    public void onDestroyView() {
        // Disposed with the view, since the fragment can outlive it.
        mMapView.dispose();
        super.onDestroyView();
    }
}
