/*
 * Shows an imagery basemap with labels. Once HiperGISService calls back, it adds the returned
 * asset graphics to one overlay, shows their count and centers the map on the first asset. The map
 * view follows the activity's lifecycle: it is paused, resumed and disposed along with the
 * activity.
 */
package com.quaremex.v1306.gis;

import android.os.Bundle;
import android.widget.TextView;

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
import com.quaremex.v1306.v11.dashboard.RowItemGeneral;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The GIS assets map: one pin for each asset with coordinates that HiperGISService returns, the
 * map centered on the first of them.
 */
public class GisActivity extends AppCompatActivity {

    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gis_map);
        final TextView txtGisStatus = findViewById(R.id.txtGisStatus);
        mMapView = findViewById(R.id.mapView);
        mMapView.setMap(new ArcGISMap(Basemap.createImageryWithLabelsVector()));
        final GraphicsOverlay graphicsOverlay = new GraphicsOverlay();
        // Graphics appear only on an overlay attached to the view, so the overlay is added before
        // any callback can fill it.
        mMapView.getGraphicsOverlays().add(graphicsOverlay);

        new HiperGISService(this, new HiperGISService.HiperGISServiceFragmentCallback() {
            @Override
            public void onHiperGISServiceTaskDone(ArrayList<Graphic> graphics, List<RowItemGeneral> rowItemsTasks) {
                graphicsOverlay.getGraphics().addAll(graphics);
                // For example, 12 graphics show "12 asset(s)"; an empty result shows "0 asset(s)"
                // and leaves the viewpoint as it was.
                txtGisStatus.setText(graphics.size() + " asset(s)");
                if (!graphics.isEmpty()) {
                    Map<String, Object> attributes = graphics.get(0).getAttributes();
                    // The attributes hold the coordinates as strings; x is longitude and y is
                    // latitude in WGS84, and a missing or non-numeric value makes parseDouble
                    // throw.
                    mMapView.setViewpointCenterAsync(new Point(Double.parseDouble((String) attributes.get("longitude")),
                            Double.parseDouble((String) attributes.get("latitude")), SpatialReferences.getWgs84()));
                }
            }
        }).execute();
    }

    @Override
    protected void onPause() {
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
        // Releases the map view's resources; the view must not be used after this.
        mMapView.dispose();
        super.onDestroy();
    }
}
