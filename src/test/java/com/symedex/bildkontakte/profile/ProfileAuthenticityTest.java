/*
 * Tests the authenticity checks: the photo check and the ID card. Each test opens the checks
 * overview from the profile overview, and sendCheck opens one check's detail. sendCheck then
 * captures the camera intent, writes a JPEG where the intent's output URI points, and returns
 * RESULT_OK. The tests then read the pending flags the server stores for the user, and the
 * overview's state or the dialog raised.
 */
package com.symedex.bildkontakte.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.symedex.bildkontakte.BaseFragmentContainerActivity;

import de.velvetia.bildkontakte.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 23: the authenticity checks: the photo check and the ID card, sent from the camera. */
public class ProfileAuthenticityTest extends ProfileTestBase {
    /**
     * The checks overview activity, which each test sets before calling sendCheck.
     */
    private ActivityController<BaseFragmentContainerActivity> checks;

    /** A camera app, and the storage permission the capture asks for. */
    @Before
    public void camera() throws Exception {
        // FileProvider keeps the folders of the first test's files (a fresh process wouldn't)
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, so it is cleared to make FileProvider build its roots anew in each
        // test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A resolvable ACTION_IMAGE_CAPTURE handler, so the capture intent can be started.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens a check from the overview of the checks, takes its picture and sends it. */
    private ActivityController<BaseFragmentContainerActivity> sendCheck(int entry) throws Exception {
        // entry is the id of the check's row in the overview, and screen returns the detail that
        // the tap started.
        shown(checks.get()).getView().findViewById(entry).performClick();
        ActivityController<BaseFragmentContainerActivity> detail = screen(main);
        detail.get().findViewById(R.id.echeck_detail_action).performClick();
        idle(50);
        Intent capture = shadowOf(detail.get()).getNextStartedActivityForResult().intent;
        // The app's output URI names the file, which the test writes as a 64 by 48 JPEG, as a
        // camera would, before reporting RESULT_OK.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(detail.get()).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // 1500 ms for the upload and the server's reply.
        idle(1500);
        return detail;
    }

    /** The profile handler is instrumented, so that the age of the cached profile follows ShadowSystemClock. */
    @Test
    @Config(instrumentedPackages = "com.symedex.bildkontakte.data.ProfileHandler")
    public void photoCheckIsPending() throws Exception {
        start("Nora", true);
        overview();
        // Only the photo check's row is examined; the overview starts as not verified, with no
        // picture state shown.
        checks = tap(R.id.profile_overview_checks_layout);
        View overview = shown(checks.get()).getView();
        assertEquals(app.getString(R.string.echeck_overview_not_verified),
                ((TextView) overview.findViewById(R.id.echeck_overview_status)).getText().toString());
        assertEquals(View.GONE, overview.findViewById(R.id.echeck_overview_picture_state).getVisibility());

        // read for a minute: the profile cached on opening is out of date when the check is sent
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        leave(sendCheck(R.id.echeck_overview_picture));
        // After the send, the server marks the photo check pending, and the overview shows the
        // pending label.
        assertTrue(user("Nora").get("photoCheckValidationPending").getAsBoolean());
        TextView pending = overview.findViewById(R.id.echeck_overview_picture_state);
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertEquals(app.getString(R.string.echeck_overview_pending), pending.getText().toString());
    }

    @Test
    public void secondIdCardIsAlreadyUploaded() throws Exception {
        start("Olga", true);
        overview();
        checks = tap(R.id.profile_overview_checks_layout);
        leave(sendCheck(R.id.echeck_overview_id));
        // The first ID upload sets identityValidationPending on the server.
        assertTrue(user("Olga").get("identityValidationPending").getAsBoolean());
        // A second ID upload isn't accepted; it ends in the already-uploaded dialog.
        sendCheck(R.id.echeck_overview_id);
        assertEquals(app.getString(R.string.echeck_dialog_already_uploaded),
                shadowOf(dialog()).getMessage().toString());
    }
}
