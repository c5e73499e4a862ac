/*
 * Takes the own pictures screen through upload, rotation, choosing the profile picture, captions,
 * deletion and the help pages, and checks the server's stored images and gallery data. upload
 * writes a real JPEG into the app cache and returns it from the gallery chooser. It then saves the
 * picture through the photo edit screen, which opens in a container activity of its own. The
 * pictures field keeps the pictures screen's activity, and grid reads the grid from whatever
 * fragment that activity shows at the moment. The grid is therefore looked up again after each
 * change instead of being kept.
 */
package com.symedex.bildkontakte.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;

import com.google.gson.JsonObject;
import androidx.viewpager.widget.ViewPager;

import com.symedex.bildkontakte.BaseFragmentContainerActivity;
import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.fragments.PhotoEditFragment;

import de.velvetia.bildkontakte.R;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 22: the own pictures: upload, profile picture, caption, delete, the picture help. */
public class ProfilePicturesTest extends ProfileTestBase {
    /**
     * Set by openPictures; upload and grid need it, so openPictures must run first.
     */
    private ActivityController<BaseFragmentContainerActivity> pictures;

    private GridView grid() {
        return shown(pictures.get()).getView().findViewById(R.id.pictures_gridview);
    }

    /** A member at the own pictures, the app allowed to store the edited copy. */
    private void openPictures(String nickname) throws Exception {
        // The permission is granted before the log-in, so the edited copy can be written when a
        // picture is saved.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start(nickname, true);
        overview();
        pictures = tap(R.id.profile_overview_my_pictures_layout);
    }

    /** The add tile, the gallery as chooser, the picture edited (turned right or not) and saved: the upload. */
    private void upload(String name, Color color, int width, boolean turnRight) throws Exception {
        GridView grid = grid();
        // Position 0 is the add tile, ahead of any picture.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle(50);
        // Item 1 of the source dialog is the gallery; the assertion below confirms that it started
        // a GET_CONTENT chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(pictures.get()).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        File photo = new File(app.getCacheDir(), name);
        // of another size each: the edited copy sent depends on nothing else here (no pixels drawn)
        BufferedImage image = new BufferedImage(width, 48, BufferedImage.TYPE_INT_RGB);
        // The image is width by 48 pixels in one colour, so a turned copy shows itself by its
        // swapped sides.
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, 48);
        ImageIO.write(image, "jpg", photo);
        // The file URI comes back as the chooser's result, and that opens the edit screen as a new
        // container activity.
        shadowOf(pictures.get()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ActivityController<BaseFragmentContainerActivity> edit = screen(main);
        assertEquals(PhotoEditFragment.class, shown(edit.get()).getClass());
        View decor = edit.get().getWindow().getDecorView();
        // Drawing the window into a throwaway bitmap puts the edit screen's views through a draw
        // pass before the save; the bitmap itself is not used.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(300);
        if (turnRight) {
            // Rotate right is sent to the fragment directly as a menu selection, and the window is
            // drawn again for the turned image.
            shown(edit.get()).onOptionsItemSelected(new RoboMenuItem(R.id.picupload_rotate_right));
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            idle(300);
        }
        edit.get().findViewById(R.id.photo_edit_save).performClick();
        // The save is followed by a long idle so that callers can read the server straight after.
        idle(1500);
    }

    @Test
    public void aPictureTurnedRightIsSavedTurned() throws Exception {
        openPictures("Rita");
        upload("turm.jpg", Color.RED, 96, true);
        // Exactly one stored image shows the upload went through once.
        List<String> ids = server.getImageIds("Rita");
        assertEquals(1, ids.size());
        // the screen showed it a quarter turned: 96 x 48 reaches the server as 48 x 96
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.getImage(ids.get(0))));
        assertEquals(48, sent.getWidth());
        assertEquals(96, sent.getHeight());
    }

    @Test
    public void uploadChooseCaptionDelete() throws Exception {
        openPictures("Mara");
        upload("see.jpg", Color.BLUE, 64, false);
        // Two uploads of different widths give two stored images, in upload order.
        upload("berg.jpg", Color.GREEN, 96, false);
        List<String> ids = server.getImageIds("Mara");
        assertEquals(2, ids.size());
        // the add tile, the profile picture (the first), the second
        assertEquals(3, grid().getAdapter().getCount());

        GridView grid = grid();
        // Position 2 is the second upload; a tap on it opens the full view in a new container
        // activity.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        ActivityController<BaseFragmentContainerActivity> full = screen(main);
        View view = shown(full.get()).getView();
        ((CompoundButton) view.findViewById(R.id.profile_picture_full_view_picture_set_profile_picture_switch)).setChecked(true);
        // Checking the switch makes this picture the profile picture.
        idle(500);
        view.findViewById(R.id.profile_picture_full_view_comment).performClick();
        Intent input = shadowOf(full.get()).getNextStartedActivityForResult().intent;
        // The caption comes back as the text input screen's extra_text result.
        shadowOf(full.get()).receiveResult(input, Activity.RESULT_OK, new Intent().putExtra("extra_text", "Am Berg"));
        idle(500);
        leave(full);

        // the first is no longer the profile picture: it can go
        grid = grid();
        // There are still three tiles, but the new profile picture now sits first, so position 2
        // holds the earlier upload.
        assertEquals(3, grid.getAdapter().getCount());
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(2), 2, 0);
        idle(50);
        // The long click asks for confirmation, and its positive button deletes the picture.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(800);

        // Only the second upload is left on the server, and it keeps the profile flag and the
        // caption set above.
        assertEquals(Arrays.asList(ids.get(1)), server.getImageIds("Mara"));
        JsonObject left = user("Mara").getAsJsonArray("fullGallery").get(0).getAsJsonObject();
        assertEquals(1, left.get("main").getAsInt());
        assertEquals("Am Berg", left.get("description").getAsString());
        // The add tile plus the one remaining picture.
        assertEquals(2, grid().getAdapter().getCount());

        // the picture help, and each of its tabs
        shown(pictures.get()).onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        // The help opens in a pop-up activity started from the pictures screen and built by open.
        BasePopUpActivity help = open(shadowOf(pictures.get()).getNextStartedActivity());
        idle(200);
        ViewPager tabs = shown(help).getView().findViewById(R.id.pager);
        // Each of the three tabs is selected without smooth scrolling, so the pages are reached
        // one after another.
        for (int tab = 0; tab < 3; tab++) {
            tabs.setCurrentItem(tab, false);
            idle(50);
        }
        assertEquals(3, tabs.getAdapter().getCount());
    }
}
