package com.symedex.bildkontakte;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, with Robolectric as the host (AppTestBase starts the replacement server and
 * points apiBaseUrl at it): launches the manifest's launcher activity, follows the activities it starts to the screen
 * it leads to, prints that screen's texts and writes a picture of it to target/start-screen.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        intent.setClassName(launcher.packageName, launcher.name);
        Activity screen = null;
        while (intent != null) {
            System.out.println("Start: " + intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            intent = nextStarted(screen);
        }
        View decor = screen.getWindow().getDecorView();
        System.out.println("Bildschirm " + screen.getClass().getSimpleName() + ":\n" + visibleTexts(decor));
        try {
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // next to test-classes/: target/ (or the -Dbuild.dir folder)
            File png = new File(new File(AppStart.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                    .getParentFile(), "start-screen.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Bild: " + png);
        } catch (RuntimeException | LinkageError e) {
            System.out.println("Kein Bild, die native Grafik von Robolectric geht hier nicht: " + e);
        }
    }
}
