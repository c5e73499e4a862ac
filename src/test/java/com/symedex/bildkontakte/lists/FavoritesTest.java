/*
 * Covers Vera's favourites list, opened through drawer row 6. One test edits Bert's note in a
 * pop-up editor whose result is handed back to MainActivity by hand. It then removes Carl through
 * a confirmation dialog and checks the list and the server. A second test hands MainActivity a
 * favourite-login push and checks that it shows the list and starts Bert's profile.
 */
package com.symedex.bildkontakte.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.UserProfileActivity;
import com.symedex.bildkontakte.fragments.FavoriteFragment;
import com.symedex.bildkontakte.activities.MainActivity;

import de.velvetia.bildkontakte.R;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 19: the favourites (drawer section 7) with their notes; a note changed, a favourite deleted. */
public class FavoritesTest extends MemberListsTestBase {

    @Test
    public void changeOneNoteAndDeleteTheOtherFavourite() throws Exception {
        members();
        // Bert has an empty note and Carl one; the test expects Bert at position 0 and Carl at 1.
        server.addFavorite("Vera", "Bert", "");
        server.addFavorite("Vera", "Carl", "Kino am Freitag");
        MainActivity main = logInAndOpen("Vera", 6);
        String texts = texts(main);
        assertTrue(texts, texts.contains("Bert") && texts.contains("Carl") && texts.contains("Kino am Freitag"));
        RecyclerView list = main.findViewById(R.id.favorite_listview);

        // Bert's note, in the note editor (request 6348)
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_list_item_note_button).performClick();
        // The note button starts BasePopUpActivity, which the test opens from the captured intent.
        Intent editor = nextStarted(main, BasePopUpActivity.class);
        BasePopUpActivity popUp = open(editor);
        ((EditText) popUp.findViewById(R.id.edit_profile_input_text)).setText("Wandert gern");
        shadowOf(popUp).clickMenuItem(R.id.action_save_favourite_notice);
        // Saving finishes the pop-up with RESULT_OK. Robolectric doesn't deliver that result to
        // main, so receiveResult hands it over and the list can show the new note.
        assertEquals(Activity.RESULT_OK, shadowOf(popUp).getResultCode());
        shadowOf(main).receiveResult(editor, Activity.RESULT_OK, shadowOf(popUp).getResultIntent());
        idle(600);

        // Carl deleted with a long tap
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // The long tap only asks; the positive button is what deletes Carl.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);

        // The server keeps only Bert, now with the new note.
        assertEquals("{Bert=Wandert gern}", server.getFavorites("Vera").toString());
        texts = texts(main);
        assertTrue(texts, texts.contains("Wandert gern") && !texts.contains("Carl"));
    }

    @Test
    public void theFavouriteLoginPushOpensTheListAndTheFavouritesProfile() throws Exception {
        members();
        server.addFavorite("Vera", "Bert", "");
        Map<String, String> push = new HashMap<>();
        // Push type 2 is the favourite-login push; userId and username name the favourite.
        push.put("id", "2");
        push.put("userId", String.valueOf(server.getUserId("Bert")));
        push.put("username", "Bert");
        MainActivity main = tapPush("Vera", push);
        assertEquals(FavoriteFragment.class, shown(main).getClass());
        assertTrue(texts(main), texts(main).contains("Bert"));
        // Besides showing the list, the push starts Bert's profile, with his user id in the
        // bundle.
        Intent profile = nextStarted(main, UserProfileActivity.class);
        assertEquals(server.getUserId("Bert"), profile.getBundleExtra("arg_data_bundle").getInt("extra_user_id"));
    }
}
