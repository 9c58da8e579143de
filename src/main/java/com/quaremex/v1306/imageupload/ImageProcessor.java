package com.quaremex.v1306.imageupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Reads a photo's EXIF orientation, turns bitmaps upright and makes small JPEG thumbnails.
 */
public class ImageProcessor {

    /**
     * The clockwise rotation in degrees (0, 90, 180 or 270) that makes the photo upright; 0 when
     * the file has no readable orientation.
     */
    public static int getCameraPhotoOrientation(Context context, String imagePath) {
        int orientation;
        try {
            orientation = new ExifInterface(imagePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return 0;
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Returns the bitmap turned by the photo's orientation, or the same bitmap when no turn is
     * needed.
     */
    public static Bitmap rotateImage(String imagePath, Bitmap bitmap) {
        int degrees = getCameraPhotoOrientation(null, imagePath);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes of the upright photo scaled to the given width. Throws when the file cannot be
     * decoded.
     */
    public static byte[] thumbnail(String filePath, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(1, options.outWidth / width);
        Bitmap bitmap = rotateImage(filePath, BitmapFactory.decodeFile(filePath, options));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, Math.max(1, bitmap.getHeight() * width / bitmap.getWidth()), true);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return stream.toByteArray();
    }
}
