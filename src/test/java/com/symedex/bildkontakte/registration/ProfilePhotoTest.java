/*
 * Runs the registration's photo step from start to finish. A logged-in member whose photo upload
 * is open is routed from MainActivity through the intro to the upload pop-up. The member picks a
 * generated JPEG through the gallery chooser and saves the edited area, and is then shown the
 * e-mail confirmation step. Robolectric stands in for the gallery by handing a result back for the
 * chooser intent. drawScreen makes the picture view start loading, which it does only when drawn.
 */
package com.symedex.bildkontakte.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.symedex.bildkontakte.AppTestBase;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.RegistrationHandler;

import de.velvetia.bildkontakte.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 7: a profile photo at the registration's photo step: chosen, edited, uploaded. */
public class ProfilePhotoTest extends AppTestBase {

    @Test
    public void uploadPhotoDuringRegistration() throws Exception {
        server.addUser("Emil", "emil@example.de", "passwort1");
        // a new member at the photo step
        logIn("emil@example.de", "passwort1");
        // With the photo step flagged open, the next start lands on the upload pop-up rather than
        // the home screen.
        RegistrationHandler.getInstance().setPhotoUploadOpen(true);
        MainActivity launch = Robolectric.buildActivity(MainActivity.class).create().get();
        IntroActivity intro = open(nextStarted(launch, IntroActivity.class));
        BasePopUpActivity popup = open(nextStarted(intro));

        // from the gallery
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        popup.findViewById(R.id.register_upload_button).performClick();
        idle(50);
        // Item 1 of the source dialog is the gallery, as the chooser intent's ACTION_GET_CONTENT
        // action then confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "urlaub.jpg");
        // A 64 by 48 RGB image with a filled 32 by 24 rectangle is written as a real JPEG, so the
        // app decodes a genuine file from a file Uri.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(8, 8, 32, 24);
        ImageIO.write(image, "jpg", photo);
        // Passing the result back for the same chooser intent is what the pop-up's result handling
        // sees after a member picks a file.
        shadowOf(popup).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle(300);

        // edit: the area shown is taken
        drawScreen(popup);
        idle(300);
        // Saving uploads the photo: the server then holds exactly one image for Emil, the pop-up
        // moves on to the confirmation step, and the photo step is no longer open.
        popup.findViewById(R.id.photo_edit_save).performClick();
        idle(1000);
        assertEquals(1, server.getImageIds("Emil").size());
        // the next step: confirming the e-mail address
        assertEquals("emil@example.de", ((TextView) popup.findViewById(R.id.email_confirm_email)).getText().toString());
        assertFalse(RegistrationHandler.getInstance().isPhotoUploadOpen());
    }

    /** Draws the window as the display does (the picture view starts loading the picture when drawn). */
    private static void drawScreen(Activity activity) {
        // The bitmap takes the decor view's laid-out size so the whole window is drawn once;
        // createBitmap throws on a zero width or height, so the window must already be laid out.
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
