/*
 * Serves as the base for dialogs that offer to unlock an item either with coins or by becoming
 * premium. Once the view is bound, it loads the user's data and shows a progress bar until the
 * data arrives. It then shows the formatted credit balance and lets the subclass adjust the layout
 * through onBalanceUpdated. Button clicks are tracked and passed to subclass hooks, and the
 * outcome is posted once as an UnlockItemEvent on the EventBus; Canceled is sent on dismiss if
 * nothing was sent earlier.
 */
package com.symedex.bildkontakte.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.data.ApiCallback;
import com.symedex.bildkontakte.data.Calls;
import com.symedex.bildkontakte.data.ErrorType;
import com.symedex.bildkontakte.data.ProfileHandler;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.StateModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.utils.FontUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit.RetrofitError;

/**
 * Subclasses supply the item id, key and tracking label, and they may call the view helpers only
 * between onViewCreated and onDestroyView, since the bound fields are null outside that span.
 */
public abstract class UnlockItemFragment extends DialogFragment {
    protected ImageView icon;
    protected TextView title;
    protected LinearLayout balanceRow;
    protected TextView balanceText;
    protected TextView balanceValue;
    protected TextView description;
    protected TextView descriptionExtra;
    protected TextView coinsButton;
    protected TextView premiumButton;
    LinearLayout content;
    ProgressBar loadProgress;

    /**
     * Either unlock button sets this to true before the subclass hook runs.
     */
    protected boolean unlockRequested = false;
    /**
     * Guarded by lock; once it is true, later dispatchUnlockEvent calls return without posting.
     */
    private boolean eventDispatched;
    /**
     * Filled by the user-data callback even when the view is already gone; null until that call
     * succeeds.
     */
    protected UserDataModel userData;

    /**
     * Guarded by the instance monitor held by the synchronized initOnce.
     */
    private boolean initialized=false;

    private final Object lock = new Object();

    /**
     * Runs onInitialize exactly once, whichever of onDestroy or a CloseEvent arrives first.
     */
    private synchronized void initOnce(){
        if (!initialized) {
            initialized = true;
            onInitialize();
        }
    }

    // posts the event at most once, on the UI thread when an activity is attached
    protected void dispatchUnlockEvent(final UnlockItemEvent event) {
        // Checking and setting under the lock keeps two threads from both seeing false and posting
        // twice; the posting itself stays outside the lock.
        synchronized (lock) {
            if (eventDispatched) {
                return;
            }
            eventDispatched = true;
        }

        Runnable eventPoster = new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        };

        // With no attached activity, the event is posted on the calling thread.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(eventPoster);
        } else {
            eventPoster.run();
        }
    }

    protected void hideCoinsAndBalance() {
        coinsButton.setVisibility(View.GONE);
        balanceRow.setVisibility(View.GONE);
    }

    // replaces {{R.drawable.name}} placeholders with images scaled to the given height
    protected Spannable formatWithIcons(String source, int height) {
        // Requires an attached activity; resources and the package name come from the application
        // context.
        Context context = getActivity().getApplicationContext();
        Spannable result = new SpannableString(source);
        final Pattern RES_DRAWABLE_PATTERN = Pattern.compile("\\{\\{R\\.drawable\\.[a-zA-Z][a-zA-Z_0-9]*\\}\\}");
        Matcher imgMatcher = RES_DRAWABLE_PATTERN.matcher(source);
        while (imgMatcher.find()) {
            // Skips the 13 characters of "{{R.drawable." and the closing "}}", so
            // "{{R.drawable.coin}}" yields "coin".
            String drawableName = imgMatcher.group().substring(13, imgMatcher.group().length() - 2);
            // An unknown name gives id 0, which getDrawable rejects with NotFoundException, and
            // the placeholder then stays as plain text.
            int drawableId = context.getResources().getIdentifier(drawableName, "drawable",
                    context.getPackageName());
            Drawable drawable;
            try {
                drawable = context.getResources().getDrawable(drawableId);
            } catch (Resources.NotFoundException nfe) {
                drawable = null;
            }
            if (drawable != null) {
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                int scaledHeight = height;
                // Keeps the aspect ratio: a bitmap 30 wide and 20 high, scaled to height 40,
                // becomes 60 wide.
                int scaledWidth = Math.round((float) height / bitmap.getHeight() * bitmap.getWidth());
                drawable.setBounds(0, 0, scaledWidth, scaledHeight);
                ImageSpan span = new ImageSpan(drawable);
                // The span covers the whole placeholder, so the image replaces its text on screen
                // while the underlying string stays the same.
                result.setSpan(span, imgMatcher.start(), imgMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return result;
    }

    protected abstract int getItemId();

    protected abstract String getTrackingLabel();

    protected void onInitialize() { }

    protected void onCoinsUnlockRequested() { }

    protected void onPremiumUnlockRequested() { }

    /**
     * Tracking happens before the hook, so the click is logged even if the subclass does nothing
     * with it.
     */
    public void onUnlockWithCoinsButtonClick() {
        unlockRequested = true;
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("PremiumLayer", "MitCoinsFreischalten", getTrackingLabel());
        onCoinsUnlockRequested();
    }

    public void onUnlockWithPremiumButtonClick() {
        unlockRequested = true;
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("PremiumLayer", "PremiumWerden", getTrackingLabel());
        onPremiumUnlockRequested();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dialog is null when shown embedded, in which case the window styling is skipped. The
        // window feature must be requested before the dialog gets its content view.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return inflater.inflate(R.layout.dialog_unlock_item, container, false);
    }

    @Override
    public void onDestroy() {
        // Makes sure onInitialize has run before teardown when no CloseEvent triggered it.
        initOnce();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views so that callbacks arriving later can tell the view is gone.
        ButterKnife.reset(this);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        BildkontakteApp.getApplicationInstance().trackLegacyEvent("PremiumLayer", "PremiumSchließen", getTrackingLabel());
        // Reports Canceled on every dismiss, but dispatchUnlockEvent drops it if a result was
        // already dispatched.
        dispatchUnlockEvent(new UnlockItemEvent(getItemId(), UnlockItemEvent.UnlockState.Canceled));

        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registers for CloseEvent on resume and unregisters on pause, so closes are only handled
        // while in front.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    /**
     * initOnce ensures initialization has run even if the dialog is closed before onDestroy.
     */
    public void onEventMainThread(CloseEvent event) {
        initOnce();
        dismiss();
    }

    private void applyFonts(){
        FontUtils.getInst().setRobotoMedium(title);
        FontUtils.getInst().setRobotoLight(description);
        FontUtils.getInst().setRobotoLight(balanceText);
        FontUtils.getInst().setRobotoLight(balanceValue);
        FontUtils.getInst().setRobotoMedium(coinsButton);
        FontUtils.getInst().setRobotoMedium(premiumButton);
    }

    protected abstract void onBalanceUpdated();

    /**
     * Icons are scaled to the button's line height so they match the text.
     */
    protected void setCoinsButtonText(String format) {
        coinsButton.setText(formatWithIcons(format, coinsButton.getLineHeight()));
    }

    /**
     * A null description hides the extra line, and its icons are sized by the main description's
     * line height.
     */
    protected void setDescriptionExtra(String description) {
        if (description != null) {
            descriptionExtra.setVisibility(View.VISIBLE);
            descriptionExtra.setText(formatWithIcons(description, this.description.getLineHeight()));
        } else {
            descriptionExtra.setVisibility(View.GONE);
        }
    }

    /**
     * A null fragment is ignored, and each non-null call adds another child to the same container.
     */
    protected void setChildFragment(Fragment f) {
        if (f != null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.add(R.id.unlock_item_child_fragment, f);
            t.commit();
        }
    }

    protected void setDescription(String format) {
        description.setText(formatWithIcons(format, description.getLineHeight()));
    }

    protected void setIcon(Drawable d){
        icon.setImageDrawable(d);
    }

    protected void setTitle(String format) {
        title.setText(formatWithIcons(format, title.getLineHeight()));
    }

    protected void showCoinsAndBalance() {
        coinsButton.setVisibility(View.VISIBLE);
        balanceRow.setVisibility(View.VISIBLE);
    }

    protected void showPremiumButton() {
        premiumButton.setVisibility(View.VISIBLE);
    }

    protected void hidePremiumButton() {
        premiumButton.setVisibility(View.GONE);
    }

    protected UserDataModel getUserData() {
        return userData;
    }

    protected abstract String getItemKey();

    private void fetchState(){
        ApiCallback<StateModel> callback = new ApiCallback<StateModel>() {
            @Override
            public void onSuccess(StateModel result, boolean isRepeated) {
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError retrofitError, StateModel failObject) {
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<StateModel> errorResponse) {
            }
        };
        // The callback ignores every outcome, so this request only reports the item key.
        Calls.trackLayer(
                getItemKey(), callback);


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);

        applyFonts();

        ApiCallback<UserDataModel> callback = new ApiCallback<UserDataModel>() {
            @Override
            public void onSuccess(UserDataModel result, boolean isRepeated) {
                // Stored before the view check, so getUserData returns the data even after the
                // view is torn down.
                UnlockItemFragment.this.userData = result;
                // fragment may not be available anymore
                if (getActivity() == null || getActivity().isFinishing() || balanceValue == null) {
                    return;
                }
                BildkontakteApp.getApplicationInstance().trackScreenView("PremiumLayer" + getTrackingLabel());
                // Uses the default locale, so 12345 credits shows as "12,345" in English or
                // "12.345" in German.
                balanceValue.setText(NumberFormat.getInstance().format(result.getCredits()));
                // The subclass hook runs after the balance is shown but before the content becomes
                // visible.
                onBalanceUpdated();
                loadProgress.setVisibility(View.GONE);
                content.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(ErrorType errorType, RetrofitError retrofitError, UserDataModel failObject) {
                // On failure only an alert is raised, and the progress bar stays in place of the
                // content.
                Utils.unknownErrorAlert();
            }

            @Override
            public void onDataError(ErrorType errorType, BaseModel<UserDataModel> errorResponse) {
                Utils.errorAlert(errorResponse.errorNumber);
            }
        };

        // The user-data request and the layer tracking request start together, but only the
        // user-data result changes the view.
        ProfileHandler.getInstance().fetchUserData(true, callback);
        fetchState();

    }
    /**
     * Posted by child content to close the dialog, and handled only while the dialog is resumed.
     */
    public static class CloseEvent {
    }

    /**
     * The payload passed to dispatchUnlockEvent; with the short constructor, coins is 0 and extras
     * is null.
     */
    public static class UnlockItemEvent {
        public enum UnlockState {Canceled, ItemUnlocked, Error}

        public final int itemId;
        public final UnlockState state;
        public final int coins;
        public final Bundle extras;

        public UnlockItemEvent(int itemId, UnlockState state) {
            this(itemId, state, 0, null);
        }

        public UnlockItemEvent(int itemId, UnlockState state, int coins, Bundle extras) {
            this.itemId = itemId;
            this.state = state;
            this.coins = coins;
            this.extras = extras;
        }
    }

}
