// Stand-in for ArcGIS Runtime's MapView (no network, no drawing): it keeps the map, overlays and
// viewpoint it is given; the viewpoint's extent fills the view, so a screen position maps to the
// location at the same place in that extent (a point viewpoint, to the point); with nothing drawn,
// no screen position holds a graphic, and each draw is complete at once.
package com.esri.arcgisruntime.mapping.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.esri.arcgisruntime.concurrent.DoneFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Viewpoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final List<GraphicsOverlay> graphicsOverlays = new ArrayList<>();
    private final SelectionProperties selectionProperties = new SelectionProperties();
    private final LocationDisplay locationDisplay = new LocationDisplay();
    private final Callout callout = new Callout();
    private Viewpoint viewpoint;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMap(ArcGISMap map) {
    }

    public List<GraphicsOverlay> getGraphicsOverlays() {
        return graphicsOverlays;
    }

    public SelectionProperties getSelectionProperties() {
        return selectionProperties;
    }

    public LocationDisplay getLocationDisplay() {
        return locationDisplay;
    }

    public Callout getCallout() {
        return callout;
    }

    public void setAttributionTextVisible(boolean visible) {
    }

    public SpatialReference getSpatialReference() {
        return viewpoint == null || viewpoint.getTargetGeometry() == null ? null : viewpoint.getTargetGeometry().getSpatialReference();
    }

    /**
     * The type is ignored, and the last viewpoint set is returned as is, which is null before any
     * is set.
     */
    public Viewpoint getCurrentViewpoint(Viewpoint.Type type) {
        return viewpoint;
    }

    public void setViewpointAsync(Viewpoint viewpoint) {
        this.viewpoint = viewpoint;
    }

    public void setViewpointAsync(Viewpoint viewpoint, float durationSeconds) {
        this.viewpoint = viewpoint;
    }

    public void setViewpointCenterAsync(Point center) {
        viewpoint = new Viewpoint(center);
    }

    public void setViewpointGeometryAsync(Geometry geometry, double padding) {
        viewpoint = new Viewpoint(geometry);
    }

    /**
     * Unlike the real view, the listener runs once, immediately, with COMPLETED, and is not kept
     * for later draws.
     */
    public void addDrawStatusChangedListener(DrawStatusChangedListener listener) {
        listener.drawStatusChanged(new DrawStatusChangedEvent(DrawStatus.COMPLETED));
    }

    public Point screenToLocation(android.graphics.Point screenPoint) {
        if (viewpoint == null || viewpoint.getTargetGeometry() == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        Envelope extent = viewpoint.getTargetGeometry().getExtent();
        return new Point(extent.getXMin() + extent.getWidth() * screenPoint.x / getWidth(),
                extent.getYMax() - extent.getHeight() * screenPoint.y / getHeight(), extent.getSpatialReference());
    }

    /**
     * Unlike the real view, which returns what lies under the screen point, identify calls here
     * always find nothing.
     */
    public ListenableFuture<IdentifyGraphicsOverlayResult> identifyGraphicsOverlayAsync(GraphicsOverlay graphicsOverlay,
            android.graphics.Point screenPoint, double tolerance, boolean returnPopupsOnly) {
        return new DoneFuture<>(new IdentifyGraphicsOverlayResult(new ArrayList<>()), null);
    }

    public ListenableFuture<List<IdentifyLayerResult>> identifyLayersAsync(android.graphics.Point screenPoint,
            double tolerance, boolean returnPopupsOnly, int maximumResults) {
        return new DoneFuture<>(new ArrayList<>(), null);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void dispose() {
    }
}
