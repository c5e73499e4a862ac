/*
 * Drives account creation and the screens that follow it. It sends registration and full-profile
 * requests through Calls, logs in again with credentials kept in memory, and starts the
 * email-confirmation, photo-upload, intro and main screens. A lazily created singleton registers
 * on the EventBus. requestRegistration stores the username, password and email after a successful
 * reply, and a BaseEvent of type 32342 can replace the email. register and
 * loginWithStoredCredentials read those fields, so they depend on an earlier requestRegistration
 * or event in the same process.
 */
package com.symedex.bildkontakte.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.symedex.bildkontakte.BasePopUpActivity;
import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.LoginModel;
import com.symedex.bildkontakte.data.models.RegisterModel;
import com.symedex.bildkontakte.utils.InstallReferrerReceiver;
import com.symedex.bildkontakte.utils.LogUtils;
import com.symedex.bildkontakte.utils.UserUtils;
import com.symedex.bildkontakte.utils.Utils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.Locale;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationHandler {

    private static RegistrationHandler instance;

    /**
     * Set by a successful requestRegistration and held only in memory, so they start out null in
     * every new process.
     */
    private String username;
    private String password;
    private String email;
    /**
     * The start methods launch activities from this context with FLAG_ACTIVITY_NEW_TASK, which
     * Android requires when the context is not an Activity.
     */
    private Context context;

    private RegistrationHandler(final Context mContext) {
        context = mContext;

        // Registration lets onEventMainThread capture the email carried by type-32342 events.
        EventBus.getDefault().register(this);
    }

    public static synchronized RegistrationHandler getInstance() {
        if (instance == null) {
            instance = new RegistrationHandler(BildkontakteApp.getContext());
        }
        return instance;
    }

    /**
     * Creates the full profile from the given answers plus the username, email and password held
     * in the fields. The password fills two consecutive parameters. The device language code, such
     * as "de", is sent as well.
     */
    public void register(String birthDate, String gender, String searchGender, String ageFrom,
                         String ageTill, String contactWish, String size, String hairColor,
                         String eyeColor, String smoker, String country,
                         String postalCode, String geoId, boolean termsAccepted,
                         boolean privacyAccepted, final ApiCallback<RegisterModel> callback) {

        BaseCallback<RegisterModel> registerCallback = new BaseCallback<RegisterModel>(callback) {
            @Override
            public void success(BaseModel<RegisterModel> baseModel, Response response) {
                // A clean reply skips straight to super.success. Anything else (error flag, no
                // data, or state false) is checked for field problems.
                if ((baseModel.error
                        || baseModel.data == null
                        || !baseModel.data.state)) {

                    // DATA_INPUT is reported only when there is no error flag, data exists and
                    // missing or formErrors is non-empty. For example, state false with missing
                    // ["email"] reports a data error and returns. State false with both lists
                    // empty falls through to super.success.
                    if ((baseModel.error
                            || baseModel.data == null
                            || baseModel.data.missing == null
                            || baseModel.data.missing.isEmpty())
                            && (baseModel.error
                            || baseModel.data == null
                            || baseModel.data.formErrors == null
                            || baseModel.data.formErrors.isEmpty()) ) {
                        // just take a note and be on our merry ways
                    } else {
                        callback.onDataError(ErrorType.DATA_INPUT, baseModel);
                        return;
                    }
                }

                super.success(baseModel, response);
                // The stored gew value is deleted only on this path, so a reply that returns early
                // keeps it.
                InstallReferrerReceiver.deleteGew();
            }
        };

        // An empty postal code or a single dash is sent as none at all.
        if (postalCode != null && (postalCode.isEmpty() || "-".equals(postalCode))) {
            postalCode = null;
        }

        String gewValue = InstallReferrerReceiver.getGew();

        // A stored gew value selects createProfileWithGew, which sends it as an extra argument;
        // otherwise createProfile is used.
        if( gewValue != null)
        {
            Calls.createProfileWithGew(Utils.getInstallId(context), username, password, password, email, true, birthDate, gender, searchGender, ageFrom, ageTill, contactWish, size, hairColor, eyeColor, smoker, country, postalCode, Locale.getDefault().getLanguage(), geoId, gewValue, termsAccepted, privacyAccepted, registerCallback);
        }
        else
        {
            Calls.createProfile(Utils.getInstallId(context), username, password, password, email, true, birthDate, gender, searchGender, ageFrom, ageTill, contactWish, size, hairColor, eyeColor, smoker, country, postalCode, Locale.getDefault().getLanguage(), geoId, termsAccepted, privacyAccepted, registerCallback);
        }
    }

    /**
     * When a session exists, calls back at once with a null model. Otherwise it logs in with the
     * in-memory email and password, or opens the register popup when either is missing.
     */
    public void loginWithStoredCredentials(Activity activity, final ApiCallback<LoginModel> callback) {
        if (SessionHandler.getInstance().isLoggedIn()) {
            callback.onSuccess(null, false);
        } else if (email != null && password != null) {
            SessionHandler.getInstance().login(email, password, new ApiCallback<LoginModel>() {
                @Override
                public void onSuccess(LoginModel loginModel, boolean wasCached) {

                    // A login with an email other than the stored username or email clears the
                    // previous user's data before the new email is saved below.
                    if (!email.equals(UserUtils.getUsername()) ||
                            !email.equals(UserUtils.getEmail())) {
                        // reset status visibility and clear profile data
                        UserUtils.setUserStatusVisibility(true);
                        UserUtils.setUserVisitorStatusVisibility(true);
                        SessionHandler.clearUserData();
                    }

                    UserUtils.setUserName(email);
                    UserUtils.setEmail(email);
                    SessionHandler.getInstance().resetAccessTokenRestricted();
                    callback.onSuccess(loginModel, wasCached);
                }

                @Override
                public void onError(ErrorType errorType, RetrofitError error, LoginModel loginModel) {
                    callback.onError(errorType, error, loginModel);
                }

                @Override
                public void onDataError(ErrorType errorType, BaseModel<LoginModel> loginModelBaseModel) {
                    callback.onDataError(errorType, loginModelBaseModel);
                }
            });
        } else {
            activity.startActivity(BasePopUpActivity.createRegisterIntent(activity, true));
        }
    }

    /**
     * Falls back to the session's email when none is held and keeps it in the field for later
     * calls. CLEAR_TOP closes any activities above an existing BasePopUpActivity in the task.
     */
    public Intent createEmailConfirmationIntent(Activity activity) {
        if (email == null) {
            email = SessionHandler.getInstance().getEmail();
        }
        Intent emailIntent = new Intent(activity, BasePopUpActivity.class);
        emailIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        emailIntent.putExtra("fragment_type", R.id.fragment_type_email_confirmation);
        emailIntent.putExtra("email", email);
        return emailIntent;
    }

    public Intent createProfilePhotoUploadIntent(Activity activity) {
        // photo upload dialog
        Intent photoIntent = new Intent(activity, BasePopUpActivity.class);
        photoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        photoIntent.putExtra("fragment_type", R.id.fragment_type_upload_profile_picture);
        return photoIntent;
    }

    public boolean isEmailConfirmationOpen() {
        // Both register_pref flags default to false until written.
        return context.getSharedPreferences("register_pref", Context.MODE_PRIVATE).getBoolean("email_confirmation_open", false);
    }

    public boolean isPhotoUploadOpen() {
        return context.getSharedPreferences("register_pref", Context.MODE_PRIVATE).getBoolean("photo_upload_open", false);
    }

    public void setEmailConfirmationOpen(boolean open) {
        // commit writes synchronously, so the flag is on disk before the method returns.
        context.getSharedPreferences("register_pref", Context.MODE_PRIVATE).edit().putBoolean("email_confirmation_open", open).commit();
    }

    public void setPhotoUploadOpen(boolean open) {
        context.getSharedPreferences("register_pref", Context.MODE_PRIVATE).edit().putBoolean("photo_upload_open", open).commit();
    }

    public void startEmailConfirmationIntro() {
        // open intro activity but with start email confirmation flag
        Intent introIntent = new Intent(context, IntroActivity.class);
        // CLEAR_TASK with NEW_TASK empties the existing task, so the intro screen is the only one
        // left. The extra tells it to begin with email confirmation.
        introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        introIntent.putExtra("extra_start_email_confirmation", true);
        context.startActivity(introIntent);
    }

    /**
     * EventBus calls this on the main thread. Type 32342 carries the email as a String; every
     * other type is ignored.
     */
    public void onEventMainThread(BaseEvent event) {
        switch (event.getType()) {
            case 32342:
                email = (String) event.getBaseObject();
        }
    }

    public void showEmailConfirmation(Activity activity) {
        if (email == null) {
            email = SessionHandler.getInstance().getEmail();
        }
        // Inside a BasePopUpActivity the confirmation fragment is shown in place, with the email
        // in its arguments. From any other activity a new popup is started.
        if (activity instanceof BasePopUpActivity) {
            Bundle extras = new Bundle();
            extras.putString("email", email);
            ((BasePopUpActivity) activity).showFragmentType(R.id.fragment_type_email_confirmation, false, extras);
        } else {
            activity.startActivity(createEmailConfirmationIntent(activity));
        }
    }

    public void showPhotoUpload(Activity activity) {
        activity.startActivity(createProfilePhotoUploadIntent(activity));
    }

    public void startMainActivity() {
        // push main activity
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mainIntent);
    }

    public void startProfilePhotoUploadIntro() {
        // open intro activity but with start profile photo upload flag
        Intent introIntent = new Intent(context, IntroActivity.class);
        introIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
        introIntent.putExtra("extra_start_profile_photo_upload", true);
        context.startActivity(introIntent);
    }

    /**
     * Shows the create-profile screen.
     */
    public void showCreateProfile(Activity activity) {

        // A null activity makes this a no-op. Unlike the other popup intents, this one sets no
        // CLEAR_TOP flag.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, BasePopUpActivity.class);
        intent.putExtra("fragment_type", R.id.fragment_type_create_profile);
        activity.startActivity(intent);
    }

    /**
     * Registers with a username, password and email, sending the password in two consecutive
     * parameters; the handler's fields change only on a clean reply.
     */
    public void requestRegistration(final String user, final String pass, final String email, final ApiCallback<RegisterModel> callback) {

        Calls.register(user, pass, pass, email, Locale.getDefault().getLanguage(), true, new BaseCallback<RegisterModel>(callback) {
            @Override
            public void success(BaseModel<RegisterModel> baseModel, Response response) {

                LogUtils.LOGD("register", baseModel.toString());

                // Credentials are kept only when the reply has no error, has data and has state
                // true, so a rejected attempt leaves earlier values in place.
                if (!baseModel.error && baseModel.data != null && baseModel.data.state) {
                    RegistrationHandler.this.username = user;
                    RegistrationHandler.this.password = pass;
                    RegistrationHandler.this.email = email;
                }

                // Only a reply with no error flag, with data and with a non-empty formErrors list
                // reports DATA_INPUT and returns. Every other reply continues to super.success,
                // including state false with empty formErrors.
                if (baseModel.error || baseModel.data == null || baseModel.data.formErrors == null) {
                    // just take a note and be on our merry ways
                } else if (baseModel.data.formErrors != null && !baseModel.data.formErrors.isEmpty()) {
                    callback.onDataError(ErrorType.DATA_INPUT, baseModel);
                    return;
                }

                super.success(baseModel, response);
            }
        });
    }
}
