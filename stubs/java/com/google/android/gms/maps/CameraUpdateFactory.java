// Stand-in for Google Play services Maps' CameraUpdateFactory (no network, no drawing).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static CameraPosition move(GoogleMap map, LatLng target, float zoom) {
        CameraPosition c = map.getCameraPosition();
        return new CameraPosition(target, zoom, c.tilt, c.bearing);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(m -> move(m, latLng, m.getCameraPosition().zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(m -> move(m, latLng, zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(m -> move(m, m.getCameraPosition().target, zoom));
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(m -> cameraPosition);
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(m -> move(m, m.getProjection().fromCenterOffset(xPixel, yPixel), m.getCameraPosition().zoom));
    }

    /** Centres the bounds; once the map view has a size, also zooms so they fit inside it less the padding. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(m -> {
            View v = m.view;
            float zoom = m.getCameraPosition().zoom;
            // A view with no size keeps the current zoom and is only centred, unlike Google Maps,
            // which throws IllegalStateException when this update is applied before the map has
            // been laid out.
            if (v.getWidth() > 0 && v.getHeight() > 0) {
                double dx = Projection.worldX(bounds.northeast.longitude) - Projection.worldX(bounds.southwest.longitude);
                double dy = Projection.worldY(bounds.southwest.latitude) - Projection.worldY(bounds.northeast.latitude);
                double fit = Math.min((v.getWidth() - 2 * padding) / (dx * 256), (v.getHeight() - 2 * padding) / (dy * 256));
                zoom = (float) Math.min(21, Math.log(fit) / Math.log(2));
            }
            return move(m, bounds.getCenter(), zoom);
        });
    }
}
