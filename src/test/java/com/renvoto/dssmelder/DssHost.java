package com.renvoto.dssmelder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, which Android plays on a phone: Robolectric creates Dss from the manifest, this
 * starts the launcher activity on a phone with a camera, shows it and saves the screen as
 * target/screenshot.png. Run it with: mvn -q test -Dtest=DssHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DssHost {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before the activity starts, so camera checks made at launch already see a camera.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is read from the manifest's launch intent. A manifest with no launcher
        // activity makes launcher null and fails here.
        Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume. visible() attaches the window so the views are
        // measured and get a size.
        Activity activity = Robolectric.buildActivity(launcherClass, launcher).setup().visible().get();

        View screen = activity.getWindow().getDecorView();
        // Uses the laid-out size of the decor view. A zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, as it does under Maven. The quality of 100 is
        // ignored for PNG, which is lossless.
        try (OutputStream output = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
    }
}
