/*
 * Profile fragment opened from matching, adding a favorite button to the tablet user view.
 * onUserDataLoaded picks the button icon from the loaded user's favorite flag, and addAsFavorite,
 * wired by the view injector, sends Calls.addFavorite with the button hidden. The success callback
 * marks the user as favorite, notifies favoriteListener, restores the button, and either offers to
 * add a note in BasePopUpActivity or shows an information alert. Error callbacks only restore the
 * button, except a limit error, which leads to a premium-limit alert or an unlock dialog depending
 * on the viewer's premium state.
 */
package com.symedex.bildkontakte.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.ui.DialogHandler;

import de.velvetia.bildkontakte.R;

import retrofit.RetrofitError;

public class UserFromMatchingFragment extends UserFragmentTablet {
    /**
     * Set by the view injector and set to null on reset, which is why the async callbacks check it
     * before use.
     */
    ImageView mAddAsFav;

    /**
     * Removes any fragment tagged "dialog" in the same transaction that shows the new one under
     * that tag, so an earlier dialog is replaced rather than stacked.
     */
    private void showPremiumDialog(int type) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        UnlockWithPremiumFragment.newInstance(type).show(fragmentTransaction, "dialog");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        return inflater.inflate(R.layout.fragment_user_from_matching, container, false);
    }

    @Override
    public void onUserDataLoaded() {
        super.onUserDataLoaded();
        // The parent may finish loading without a user; the icon then stays as the layout defines
        // it.
        if (this.common.getUser() == null) {
            return;
        }
        if (this.common.getUser().isFavorite()) {
            this.mAddAsFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_ab_profile_isfavorite));
        } else {
            this.mAddAsFav.setImageDrawable(getResources().getDrawable(R.drawable.btn_ab_profile_addasfavorite));
        }
    }

    public void addAsFavorite() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Icon", "Click", "Profil/Profilangaben/Favorisieren");
        // An existing favorite only produces an information alert and sends no request.
        if (this.common.getUser().isFavorite()) {
            DialogHandler.showNonCancelableSingleButtonAlert(getActivity(), R.string.user_favorite_present_dialog_title, R.string.user_favorite_present_dialog_title, R.string.dialog_ok, null);
            return;
        }
        // Hiding the button while the request runs stops repeat taps; each callback makes it
        // visible again, provided the fragment is still attached and bound.
        this.mAddAsFav.setVisibility(View.GONE);
        Calls.addFavorite(this.common.getUser().getId(), "", new ApiCallback<StateModel>() {

            @Override
            public void onSuccess(StateModel result, boolean isServiceResult) {
                // The user model and listener are updated before the attachment check, so the
                // favorite state is recorded even if the fragment was detached while the request
                // ran.
                UserFromMatchingFragment.this.common.getUser().setFavorite(true);
                if (UserFromMatchingFragment.this.favoriteListener != null) {
                    UserFromMatchingFragment.this.favoriteListener.onFavoriteChanged(UserFromMatchingFragment.this.common.getUser().isFavorite());
                }
                if (!UserFromMatchingFragment.this.isAdded() || UserFromMatchingFragment.this.mAddAsFav == null) {
                    return;
                }
                UserFromMatchingFragment.this.mAddAsFav.setVisibility(View.VISIBLE);
                UserFromMatchingFragment.this.mAddAsFav.setImageDrawable(UserFromMatchingFragment.this.getResources().getDrawable(R.drawable.btn_ab_profile_isfavorite));
                // A true state offers to add a note; a false state shows the same alert as for a
                // favorite that already exists.
                if (result.state) {
                    DialogHandler.showCancelableAlert(UserFromMatchingFragment.this.getActivity(), R.string.user_favorite_added_dialog_title, R.string.user_favorite_added_dialog_text, R.string.user_favorite_added_dialog_add_note, R.string.dialog_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // the positive button adds a note
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                BildkontakteApp.getApplicationInstance().trackScreenView("Profil/NotizHinzufuegen");
                                // The extras identify the user and its image so the notes screen
                                // can show who the note belongs to.
                                Intent notesActivityIntent = new Intent(BildkontakteApp.getContext(), BasePopUpActivity.class);
                                notesActivityIntent.putExtra("fragment_type", R.id.fragment_type_text);
                                notesActivityIntent.putExtra("extra_type", 0);
                                notesActivityIntent.putExtra("extra_user_id", UserFromMatchingFragment.this.common.getUser().getId());
                                notesActivityIntent.putExtra("extra_from_user", true);
                                notesActivityIntent.putExtra("extra_user_image", UserFromMatchingFragment.this.common.getUser().getImage());
                                // With fromPager set, the notes screen is started through
                                // getParentFragment() instead of this fragment, so the result is
                                // delivered there. Both paths use request code 1337, which the
                                // receiver has to match.
                                if (UserFromMatchingFragment.this.fromPager) {
                                    UserFromMatchingFragment.this.getParentFragment().startActivityForResult(notesActivityIntent, 1337);
                                } else {
                                    UserFromMatchingFragment.this.startActivityForResult(notesActivityIntent, 1337);
                                }
                            }
                        }
                    });
                } else {
                    DialogHandler.showNonCancelableSingleButtonAlert(UserFromMatchingFragment.this.getActivity(), R.string.user_favorite_present_dialog_title, R.string.user_favorite_present_dialog_title, R.string.dialog_ok, null);
                }
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<StateModel> message) {
                // The response can arrive after the fragment left its activity or its views were
                // reset, so nothing UI-related is done then.
                if (!UserFromMatchingFragment.this.isAdded() || UserFromMatchingFragment.this.mAddAsFav == null) {
                    return;
                }
                UserFromMatchingFragment.this.mAddAsFav.setVisibility(View.VISIBLE);
                // 10010: the favorites limit has been reached
                if (message.errorNumber == 10010) {
                    // Premium viewers at the limit get a plain alert; everyone else gets the
                    // unlock dialog with type 140004. Other data errors only restore the button.
                    if (ProfileHandler.getInstance().isPremium()) {
                        DialogHandler.showNonCancelableSingleButtonAlert(UserFromMatchingFragment.this.getActivity(), R.string.user_favorite_premium_limit_reached_dialog_title, R.string.user_favorite_premium_limit_reached_dialog_text, R.string.dialog_ok, null);
                    } else {
                        UserFromMatchingFragment.this.showPremiumDialog(140004);
                    }
                }
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError errorResponse, StateModel data) {
                // Network and other failures restore the button without showing any message.
                if (UserFromMatchingFragment.this.isAdded() && UserFromMatchingFragment.this.mAddAsFav != null) {
                    UserFromMatchingFragment.this.mAddAsFav.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
