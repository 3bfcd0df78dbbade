/*
 * Checks DssImageUtils under Robolectric with native graphics, so bitmaps are really encoded and
 * decoded. It covers calculateInSampleSize against a 1024×1024 request, and downscaleImage, which
 * writes a copy whose longer side is 1024 into the files dir under the source's last path segment
 * and hands that copy back on later calls.
 */
package com.renvoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DssImageUtilsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only the out sizes are set, as a bounds-only decode would leave them, and the request is
     * fixed at 1024×1024.
     */
    private static int sampleSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return DssImageUtils.calculateInSampleSize(options, 1024, 1024);
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoThatKeepsBothSidesLargeEnough() {
        assertEquals(1, sampleSize(1024, 1024));
        // 3000×1500 stays at 1 because halving gives 1500×750, below 1024 on one side. 4000×3000
        // halves once to 2000×1500, and 4096×4096 goes to 4, which is exactly 1024×1024.
        assertEquals(1, sampleSize(3000, 1500));
        assertEquals(2, sampleSize(4000, 3000));
        assertEquals(4, sampleSize(4096, 4096));
    }

    @Test
    public void photoIsScaledDownSoItsLongerSideIs1024AndCachedUnderItsName() throws Exception {
        File source = new File(app.getCacheDir(), "large.jpg");
        try (FileOutputStream output = new FileOutputStream(source)) {
            Bitmap.createBitmap(3000, 2400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, output);
        }
        File scaled = DssImageUtils.downscaleImage(app, Uri.fromFile(source));
        assertEquals(new File(app.getFilesDir(), "large.jpg"), scaled);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled.getPath(), bounds);
        // 3000×2400 scales by 1024/3000, so the height is 2400×1024/3000 = 819.2, kept as 819.
        assertEquals(1024, bounds.outWidth);
        assertEquals(819, bounds.outHeight);

        // A last segment that holds separators is still kept in the files dir
        assertEquals(scaled, DssImageUtils.downscaleImage(app, Uri.parse(Uri.fromFile(app.getCacheDir()) + "/..%2Fcache%2Flarge.jpg")));
        // The cached copy is handed out again without its source
        source.delete();
        assertEquals(scaled, DssImageUtils.downscaleImage(app, Uri.fromFile(source)));
        // With neither a source nor a cached copy under that name, null comes back.
        assertNull(DssImageUtils.downscaleImage(app, Uri.fromFile(new File(app.getCacheDir(), "missing.jpg"))));
    }
}
