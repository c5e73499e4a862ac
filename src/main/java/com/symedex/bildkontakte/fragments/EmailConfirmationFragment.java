/*
 * Shows the address a confirmation mail was sent to and lets the user either continue or switch to
 * changing the address. The address comes from the fragment's "email" argument; between onCreate
 * and onDestroy, EventBus events of type 32342 replace it and write it back into the arguments, so
 * a view recreated later shows the new value. Resuming marks the registration flow's email
 * confirmation as open and sets the activity result to RESULT_OK; next() clears that mark and
 * starts the main activity, while changeEmail() asks the hosting BasePopUpActivity to show the
 * change-email fragment.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.RegistrationHandler;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

public class EmailConfirmationFragment extends Fragment {

    /**
     * Bound by the view injector in onViewCreated and nulled again in onDestroyView, so they are
     * null whenever no view exists.
     */
    TextView email;
    Button next;
    View changeEmail;

    private String emailAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_email_confirmation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        BildkontakteApp.getApplicationInstance().trackScreenView("Registration/ProfilAktivieren");

        ActionBar actionBar = Utils.getSupportActionBar(this);
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
        }

        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.confirmation_email_text_part1));
        FontUtils.getInst().setRobotoLight((TextView) ButterKnife.findById(view, R.id.confirmation_email_text_part2));
        FontUtils.getInst().setRobotoMedium(next);

        // Arguments with an "email" entry must be set before the fragment is shown; a missing key
        // leaves emailAddress null, and the concatenation below then shows the text "null".
        emailAddress = getArguments().getString("email");

        email.setText("" + emailAddress);
        FontUtils.getInst().setRobotoMedium(email);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only next() clears this flag; onPause leaves it set.
        RegistrationHandler.getInstance().setEmailConfirmationOpen(true);

        Activity activity = Utils.getAppCompatActivity(this);
        ActionBar actionBar = Utils.getSupportActionBar(this);

        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setTitle(R.string.activate_profile);

                Drawable d = getResources().getDrawable(R.drawable.action_bar_bg);
                // Alpha 255 makes the action bar background fully opaque.
                d.setAlpha(255);
                actionBar.setBackgroundDrawable(d);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ActionBar actionBar = Utils.getSupportActionBar(this);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the view fields here is what the null check in onEventMainThread relies on.
        ButterKnife.reset(this);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers in onCreate and unregisters in onDestroy, so address updates are received even
        // while the fragment is not resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Other event types are ignored; the cast expects type 32342 to carry a String.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event.getType() == 32342) {
            emailAddress = (String) event.getBaseObject();

            getArguments().remove("email");
            getArguments().putString("email", emailAddress);

            // The view may already be released by onDestroyView while the fragment is still
            // registered, so the text is only updated when it exists.
            if (email != null) {
                email.setText("" + emailAddress);
            }
        }
    }

    /**
     * Tracks the click with the button's label, clears the confirmation-open flag before leaving,
     * then starts the main activity.
     */
    void next() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Button", "Click", "Registration/ProfilAktivieren/" +
                getResources().getString(R.string.email_confirm_next));

        RegistrationHandler.getInstance().setEmailConfirmationOpen(false);
        RegistrationHandler.getInstance().startMainActivity();
    }

    /**
     * Throws ClassCastException if the host activity is not a BasePopUpActivity.
     */
    void changeEmail() {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("Link", "Click", "Registration/ProfilAktivieren/KeineEmailBekommen");

        ((BasePopUpActivity) getActivity()).showFragment(R.id.fragment_type_change_email, true);
    }
}
