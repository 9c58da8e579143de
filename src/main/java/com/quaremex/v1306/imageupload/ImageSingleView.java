package com.quaremex.v1306.imageupload;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the image at the "image_path" extra (an address) across the width of the screen.
 */
public class ImageSingleView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);
        setContentView(imageView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        new ImageLoader(this).DisplayImage(getIntent().getStringExtra("image_path"), imageView, (int) (metrics.widthPixels / metrics.density));
    }
}
