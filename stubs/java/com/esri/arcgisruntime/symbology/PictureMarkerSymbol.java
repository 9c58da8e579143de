// Stand-in for ArcGIS Runtime's PictureMarkerSymbol (no network, no drawing): creation and loading
// complete at once.
package com.esri.arcgisruntime.symbology;

import android.graphics.drawable.BitmapDrawable;

import com.esri.arcgisruntime.concurrent.DoneFuture;
import com.esri.arcgisruntime.concurrent.ListenableFuture;

public final class PictureMarkerSymbol {
    private final BitmapDrawable image;
    private float width;
    private float height;
    private float offsetY;

    private PictureMarkerSymbol(BitmapDrawable image) {
        this.image = image;
    }

    public static ListenableFuture<PictureMarkerSymbol> createAsync(BitmapDrawable image) {
        return new DoneFuture<>(new PictureMarkerSymbol(image), null);
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void loadAsync() {
    }
}
