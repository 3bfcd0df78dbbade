package com.renvoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DssImageUtils {

    /**
     * Returns a JPEG, at most about 1024 px on the longer side, cached under the file name of the
     * URI's last path segment. An existing file is reused without checking its source, and null is
     * returned on any failure.
     */
    public static File downscaleImage(Context context, Uri uri) {
        final int SCALED_IMAGE_MAX_SIZE = 1024;
        File file = getCacheFile(context, uri);
        if (file.isFile()) {
            return file;
        }
        try {
            Bitmap original = decodeSampledBitmapFromStream(context, uri, null, SCALED_IMAGE_MAX_SIZE, SCALED_IMAGE_MAX_SIZE);
            // The longer side is scaled to 1024. For a 2048x1536 sample, scale is 0.5 and the
            // result is 1024x768. Math.min(1f, ...) prevents upscaling.
            float scale = Math.min(1f, Math.min((float) SCALED_IMAGE_MAX_SIZE / original.getWidth(), (float) SCALED_IMAGE_MAX_SIZE / original.getHeight()));
            Bitmap scaled = Bitmap.createScaledBitmap(original, (int) (scale * original.getWidth()), (int) (scale * original.getHeight()), true);
            file.getParentFile().mkdirs();
            OutputStream output = new BufferedOutputStream(new FileOutputStream(file));
            scaled.compress(Bitmap.CompressFormat.JPEG, 75, output);
            output.close();
            return file;
        } catch (Exception e) {
            Log.e("Attachment", "Failed to process image attachment", e);
            return null;
        }
    }

    private static File getCacheFile(Context context, Uri uri) {
        File dir = context.getFilesDir();
        String fileNameFromURI = uri.getLastPathSegment();
        return new File(dir, new File(fileNameFromURI).getName());
    }

    public static Bitmap decodeSampledBitmapFromStream(Context context, Uri photo, Rect rect,
                                                       int reqWidth, int reqHeight) throws IOException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions. The stream is opened twice because it cannot
        // be rewound after decoding.
        options.inJustDecodeBounds = true;
        InputStream bitmapStream;
        bitmapStream = context.getContentResolver().openInputStream(photo);
        BitmapFactory.decodeStream(bitmapStream, rect, options);
        bitmapStream.close();

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        bitmapStream = context.getContentResolver().openInputStream(photo);
        Bitmap ret = BitmapFactory.decodeStream(bitmapStream, rect, options);
        bitmapStream.close();
        return ret;
    }

    /**
     * Returns the largest power of two that keeps both halves at or above the requested size. For
     * a 4000x3000 image and a 1024 target, the result is 2, giving 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int sample = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / sample) >= reqHeight
                    && (halfWidth / sample) >= reqWidth) {
                sample *= 2;
            }
        }
        return sample;
    }

}
