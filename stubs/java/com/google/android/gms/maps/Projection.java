// Stand-in for Google Play services Maps' Projection (no network, no drawing): Web Mercator over the map view's size.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;
    private final double centerX, centerY, scale;

    Projection(CameraPosition camera, int width, int height, Rect padding) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        centerX = padding.left + (width - padding.left - padding.right) / 2.0;
        centerY = padding.top + (height - padding.top - padding.bottom) / 2.0;
        scale = 256 * Math.pow(2, camera.zoom);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double s = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /**
     * Ignores the camera's tilt and bearing, which Google Maps' Projection accounts for;
     * fromScreen does the same.
     */
    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(centerX + (worldX(location.longitude) - worldX(camera.target.longitude)) * scale),
                (int) Math.round(centerY + (worldY(location.latitude) - worldY(camera.target.latitude)) * scale));
    }

    private LatLng fromScreen(double x, double y) {
        double wx = worldX(camera.target.longitude) + (x - centerX) / scale;
        double wy = worldY(camera.target.latitude) + (y - centerY) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    LatLng fromCenterOffset(double x, double y) {
        return fromScreen(centerX + x, centerY + y);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreen(0, height), fromScreen(width, 0)));
    }
}
