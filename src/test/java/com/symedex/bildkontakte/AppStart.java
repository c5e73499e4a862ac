/*
 * A single Robolectric test that walks the app's start chain. Each activity is opened through the
 * base class's open, then nextStarted waits for the intent it fires, until one fires none within
 * about five seconds. The last activity's window is read for its visible texts and then drawn into
 * a bitmap that is saved as a PNG.
 */
package com.symedex.bildkontakte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does, with Robolectric as the host (AppTestBase starts the replacement server and
 * points apiBaseUrl at it): launches the manifest's launcher activity, follows the activities it starts to the screen
 * it leads to, prints that screen's texts and writes a picture of it to target/start-screen.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        // the manifest's MAIN/LAUNCHER activity, as the home screen finds it
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = null;
        while (intent != null) {
            System.out.println("Start: " + intent.getComponent().getClassName());
            screen = open(intent);
            intent = nextStarted(screen);
        }
        View decor = screen.getWindow().getDecorView();
        System.out.println("Bildschirm " + screen.getClass().getSimpleName() + ":\n" + visibleTexts(decor));
        try {
            // The qualifiers set a 360 by 640 dp screen at xhdpi, two pixels per dp, so a
            // full-screen decor gives a 720 by 1280 pixel bitmap.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // next to test-classes/: target/ (or the -Dbuild.dir folder)
            Path png = Paths.get(ClassLoader.getSystemResource("com/symedex/bildkontakte/AppStart.class").toURI())
                    .resolve("../../../../../start-screen.png").normalize();
            // The file path is derived from the class file. The first .. cancels AppStart.class,
            // three more climb out of com/symedex/bildkontakte, and the fifth leaves test-classes.
            // PNG is lossless, so the quality value 100 has no effect on the output.
            try (OutputStream out = Files.newOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Bild: " + png);
        } catch (RuntimeException | LinkageError e) {
            // Only the picture is given up: the texts have already been printed and the test still
            // passes.
            System.out.println("Kein Bild, die native Grafik von Robolectric geht hier nicht: " + e);
        }
    }
}
