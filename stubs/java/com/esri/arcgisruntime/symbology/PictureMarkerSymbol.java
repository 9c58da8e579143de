// Stand-in for ArcGIS Runtime's PictureMarkerSymbol (no network, no drawing): creation and loading
// complete at once.
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;

import com.esri.arcgisruntime.concurrent.DoneFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;

public final class PictureMarkerSymbol {
    private PictureMarkerSymbol(BitmapDrawable image) {
    }

    public static ListenableFuture<PictureMarkerSymbol> createAsync(BitmapDrawable image) {
        return new DoneFuture<>(new PictureMarkerSymbol(image), null);
    }

    public void setWidth(float width) {
    }

    public void setHeight(float height) {
    }

    public void setOffsetY(float offsetY) {
    }

    public void loadAsync() {
    }
}
