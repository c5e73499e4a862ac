/*
 * Decides which account alerts and restriction dialogs the app shows, using one lazily created
 * instance that keeps a priority queue of pending alerts and cached restriction flags.
 * refreshAndQueueAlerts loads fresh user data and, while holding a shared static lock, empties the
 * queue and calls queueAlerts. queueAlerts adds email, profile data, picture or account state
 * alerts and stores restriction flags. handleRestrictions later reads that queue and the
 * has*Restriction checks to pick a dialog for a blocked feature. handleChargebacks shows
 * suspension and identity dialogs directly from the user data it is given, while checkForNewAlerts
 * compares successive user data snapshots in static state to raise the public newAlert flag.
 */
package com.symedex.bildkontakte.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.symedex.bildkontakte.BildkontakteApp;
import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.activities.MainActivity;
import com.symedex.bildkontakte.data.events.SpecialDetailLayerEvent;
import com.symedex.bildkontakte.data.models.BaseEvent;
import com.symedex.bildkontakte.data.models.BaseModel;
import com.symedex.bildkontakte.data.models.UserDataModel;
import com.symedex.bildkontakte.ui.DialogHandler;
import com.symedex.bildkontakte.utils.UserUtils;

import de.velvetia.bildkontakte.R;
import de.greenrobot.event.EventBus;

import java.util.Comparator;
import java.util.PriorityQueue;

import retrofit.RetrofitError;

import static com.symedex.bildkontakte.utils.LogUtils.LOGI;

public class AlertsHandler {

    private static final String logTag = AlertsHandler.class.getSimpleName();

    /**
     * Created on the first getInstance call; all non-static state below lives in this one object.
     */
    private static AlertsHandler instance;
    /**
     * Snapshot from the previous checkForNewAlerts call. It is null until the first call, so the
     * first check can never raise newAlert.
     */
    private static UserDataModel lastUserData;
    /**
     * Shared monitor returned by getLock; refreshAndQueueAlerts holds it while it clears and
     * refills the queue.
     */
    private static final Object lock = new Object();

    /**
     * Orders alerts by ascending priority number, so the queue head is the alert with the smallest
     * value (the picture alert, priority 1).
     */
    private Comparator<Alert> comparator = new SimpleQueueComparator();
    private PriorityQueue<Alert> alertQueue;

    /**
     * Fixed alert objects reused for every offer, contains and remove call. Alert does not
     * override equals, so queue membership is tested by identity and only these instances ever
     * match.
     */
    private Alert emailAlert;
    private Alert pictureAlert;
    private Alert profileDataAlert;
    private Alert accountStateAlert;

    /**
     * Fallback restriction flags written by queueAlerts and removeAccountStateAlert. The
     * has*Restriction methods read them only when ProfileHandler returns no user data.
     */
    private boolean matchRestricted = false;
    private boolean writeMsgRestricted = false;
    private boolean readMsgRestricted = false;
    private boolean firstRowRestricted = false;
    /**
     * Set by handleChargebacks from premiumNeeded and read through isNoVisibleAlert.
     */
    private boolean noVisibleAlert;
    /**
     * Raised by checkForNewAlerts when a suspension, identity validation or open invoice newly
     * appears in the user data.
     */
    public static boolean newAlert = false;

    private AlertsHandler() {
        // Initial capacity 5 is only a starting size, and the queue grows as needed. Priorities
        // are picture 1, email 2, and profile data and account state 3, so the two alerts at 3
        // have no fixed order between them.
        alertQueue = new PriorityQueue<>(5, comparator);

        emailAlert = new Alert(Alert.ALERT_EMAIL, 2);
        pictureAlert = new Alert(Alert.ALERT_PICTURE, 1);
        profileDataAlert = new Alert(Alert.ALERT_PROFILE_DATA, 3);
        accountStateAlert = new Alert(Alert.ALERT_ACCOUNT_STATE, 3);
    }

    /**
     * Checks whether the account became suspended, needs identity validation or has an open invoice
     * since the last check
     */
    public static void checkForNewAlerts(UserDataModel userData) {
        // newAlert is cleared on every call, so it reflects only the latest comparison. The new
        // snapshot is stored afterwards even when there was no previous one to compare against.
        LOGI(logTag, "Check for new alerts ----------");

        // Reset new alert
        newAlert = false;

        // Alert on chargeback
        if (lastUserData != null) {

            // Each test fires only on a transition, where the new snapshot has the state and the
            // previous one did not. For example, needIdentityValidation going from 0 to 1 raises
            // newAlert, but 1 followed by 1 on the next call does not.
            if ((userData.isSuspended() && !lastUserData.isSuspended()
                || (userData.getNeedIdentityValidation() == 1
                && lastUserData.getNeedIdentityValidation() != 1)
                || (userData.getOpenInvoice() == 1
                && lastUserData.getOpenInvoice() != 1))) {
                newAlert = true;
                LOGI(logTag, "[checkForNewAlerts]: trigger alert");
            }
        }

        // Store last user data
        lastUserData = userData;
    }

    /**
     * Singleton to retrieve AlertsHandler instance
     *
     * @return AlertsHandler instance
     */
    public static AlertsHandler getInstance() {
        // Lazy creation on the first call. The constructor builds the queue and the four alert
        // objects, and the app-opened counter is logged once, when the instance is created.
        if (instance == null) {
            instance = new AlertsHandler();
            LOGI(logTag, "App opened counter: " + UserUtils.getAppOpenedCount());
        }
        return instance;
    }

    /**
     * Set restrictions for fast access
     *
     * @param matchRestricted <code>true</code> if user is not allowed to play to match
     * @param writeMsgRestricted <code>true</code> if user is not allowed to write any messages
     * @param readMsgRestricted <code>true</code> if user is not allowed to read any messages
     * @param firstRowRestricted <code>true</code> if user cannot enter first row in the rankings
     */
    private void setRestrictions(boolean matchRestricted, boolean writeMsgRestricted,
            boolean readMsgRestricted, boolean firstRowRestricted) {
        this.matchRestricted = matchRestricted;
        this.writeMsgRestricted = writeMsgRestricted;
        this.readMsgRestricted = readMsgRestricted;
        this.firstRowRestricted = firstRowRestricted;
    }

    /**
     * Reset all restrictions
     */
    private void clearRestrictions() {
        setRestrictions(false, false, false, false);
    }

    /**
     * Handle chargebacks: account suspended state, suspended because of no ID verification
     *
     * @param activity referrer
     * @param userData user data
     * @param referrerTrackingName page name of referrer
     * @return <code>true</code> if a chargeback alert was shown
     */
    public boolean handleChargebacks(final Activity activity, UserDataModel userData, final String referrerTrackingName) {

        LOGI(logTag, "Handle chargebacks --------");
        // The checks run in a fixed order, and each later check requires chargebacksHandled to be
        // false. At most one dialog is therefore shown per call, and the first matching case wins.
        boolean chargebacksHandled = false;

        // Highest precedence is a suspended account with an open invoice; its only button logs out
        // and restarts at IntroActivity.
        if (1 == userData.getOpenInvoice() && userData.isSuspended()) {
            // Chargebacks for suspended account
            LOGI(logTag, ">>>> [handleChargebacks][Alert]: " +
                    "\"RL gesperrt\" data.accountState == 7");

            ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                    referrerTrackingName + "/" +
                            activity.getResources().getString(R.string.alert_chargeback_title));

            // Non-cancelable, so the user can leave only through the OK button, which ends the
            // session.
            DialogHandler.showNonCancelableSingleButtonAlert(activity,
                    R.string.alert_chargeback_title,
                    R.string.alert_chargeback_blocked_text,
                    R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                                    referrerTrackingName + "/" +
                                            activity.getResources().getString(R.string.alert_chargeback_title) + "/" +
                                            activity.getResources().getString(R.string.dialog_ok));

                            dialog.dismiss();
                            logoutAndRestart(activity);
                        }
                    });
            chargebacksHandled = true;
        }

        // Suspended with needIdentityValidation == 1 and no open invoice. The positive button
        // requests the ID upload through an event and finishes this activity, and the negative
        // button logs out.
        if (userData.isSuspended() && userData.getNeedIdentityValidation() == 1 && !chargebacksHandled) {
            // Chargebacks for account blocked because of missing ID

            LOGI(logTag, ">>>> [handleChargebacks][Alert]:  \"Perso hochladen\" " +
                    "data.accountState == 1 && data.needIdentityValidation == 1");

            ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                    referrerTrackingName + "/" +
                            activity.getResources().getString(R.string.alert_chargeback_idcard_title));

            DialogHandler.showNonCancelableAlertDialog(activity,
                    R.string.alert_chargeback_idcard_title,
                    R.string.alert_chargeback_idcard_text,
                    R.string.dialog_ok,
                    R.string.settings_account_logout,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            if (position == DialogInterface.BUTTON_POSITIVE) {
                                ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                                        referrerTrackingName +
                                                activity.getResources().getString(R.string.alert_chargeback_idcard_title) + "/" +
                                                activity.getResources().getString(R.string.dialog_ok));

                                Bundle args = new Bundle();
                                args.putBoolean("key_from alert", true);
                                args.putString("extra_type", "extra_type_id");
                                // The request goes to EventBus subscribers of BaseEvent with code
                                // 1339; the bundle marks the origin as an alert and carries
                                // extra_type_id as the type.
                                EventBus.getDefault().post(new BaseEvent(null, 1339, args));
                                // Finishing removes the activity the blocking dialog was shown
                                // over.
                                activity.finish();
                            } else if (position == DialogInterface.BUTTON_NEGATIVE) {
                                ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                                        referrerTrackingName +
                                                activity.getResources().getString(R.string.alert_chargeback_idcard_title) + "/" +
                                                activity.getResources().getString(R.string.settings_account_logout));

                                dialog.dismiss();
                                logoutAndRestart(activity);
                            }
                        }
                    });
            chargebacksHandled = true;
        }

        // Any other suspension falls through to the general blocked dialog, whose OK logs out.
        if (userData.isSuspended() && !chargebacksHandled) {
            // Chargebacks for general blocks

            LOGI(logTag, ">>>> [handleChargebacks][Alert]: \"Gesperrt allgemein\" " +
                    "data.accountState == 1");

            ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                    referrerTrackingName + "/" +
                            activity.getResources().getString(R.string.alert_chargeback_general_blocked_title));

            DialogHandler.showNonCancelableSingleButtonAlert(activity,
                    R.string.alert_chargeback_general_blocked_title,
                    R.string.alert_chargeback_general_blocked_text,
                    R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                                    referrerTrackingName + "/" +
                                            activity.getResources().getString(R.string.alert_chargeback_general_blocked_title) + "/" +
                                            activity.getResources().getString(R.string.dialog_ok));

                            dialog.dismiss();
                            logoutAndRestart(activity);
                        }
                    });
            chargebacksHandled = true;
        }

        // setTimestamp stays false unless the cancelable ID dialog below is actually shown, so the
        // stored timestamp moves only when the user saw that dialog.
        boolean setTimestamp = false;
        // Not suspended but identity validation is needed. This shows an informational, cancelable
        // dialog that does not log out.
        if (1 == userData.getNeedIdentityValidation() && !chargebacksHandled) {
            // ID card chargebacks, no blocked => info for cancelable dialog

            LOGI(logTag, ">>>> [handleChargebacks][Alert]: \"Perso hochladen\" data" +
                    ".needIdentityValidation == 1");

            // Limits this dialog to one showing per day. If the stored timestamp is noon
            // yesterday, the dialog appears only once the current time passes noon today. Showing
            // it restarts the wait.
            if (UserUtils.getProfileDataLastOpenedTimestamp() + DateUtils.DAY_IN_MILLIS <
                    System.currentTimeMillis()) {
                ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                        referrerTrackingName + "/" +
                                activity.getResources().getString(R.string.alert_chargeback_idcard_title));

                DialogHandler.showSingleButtonAlert(activity,
                        R.string.alert_chargeback_idcard_title,
                        R.string.alert_chargeback_idcard_text,
                        R.string.dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_chargeback_idcard_title) + "/" +
                                        activity.getResources().getString(R.string.dialog_ok));

                        Bundle args = new Bundle();
                        args.putBoolean("key_from alert", true);
                        args.putString("extra_type", "extra_type_id");
                        // Posts the same event as the blocking variant, but the activity is not
                        // finished because the account is still usable.
                        EventBus.getDefault().post(new BaseEvent(null, 1339, args));
                    }
                });

                chargebacksHandled = true;
                setTimestamp = true;
            }
        }

        // Set new opening timestamp
        if (setTimestamp) {
            UserUtils.setProfileDataLastOpenedTimestamp(System.currentTimeMillis());
        }

        // "No visible alert" when premium is needed
        if (1 == userData.getPremiumNeeded()) {
            LOGI(logTag, ">>>> [handleChargebacks][Alert]: \"No visible alert\" data" +
                    ".premiumNeeded == 1");
            noVisibleAlert = true;
        } else {
            noVisibleAlert = false;
        }

        // True when one of the dialogs above was shown; the premium check does not affect the
        // result.
        return chargebacksHandled;
    }

    /**
     * Handles an unknown alert type. No alert is shown.
     *
     * @param activity referrer
     * @param referrerTrackingName page name of referrer
     * @return always <code>false</code>
     */
    public boolean handleUnknownAlert(final Activity activity, String referrerTrackingName) {
        // Shows nothing and returns false. checkAlerts and showAlerts both delegate here, so they
        // also always return false.
        return false;
    }

    public boolean checkAlerts(final Activity activity, String referrerTrackingName) {
        return handleUnknownAlert(activity, referrerTrackingName);
    }

    public boolean showAlerts(final Activity activity, String referrerTrackingName) {
        return handleUnknownAlert(activity, referrerTrackingName);
    }

    /**
     * Logout and return to IntroActivity
     *
     * @param activity referrer activity
     */
    private void logoutAndRestart(final Activity activity) {

        // Clears user data, email and session through SessionHandler first, then opens
        // IntroActivity and finishes the calling activity.
        SessionHandler.clearUserData();
        SessionHandler.getInstance().setEmail(null);
        SessionHandler.getInstance().clearSession();

        activity.startActivity(new Intent(activity, IntroActivity.class));
        activity.finish();
    }

    /**
     * Handle restrictions: first row, photo, match, write msg
     *
     * @param activity referrer
     * @param type restriction type to handle
     * @param referrerTrackingName page name of referrer
     */
    public void handleRestrictions(final Activity activity, int type, final String referrerTrackingName) {
        LOGI(logTag, "Handle restrictions --------");

        LOGI(logTag, ">>>> handleRestrictions: restriction type: " + type);

        // type is one of the Alert.ALERT_TYPE_* values, and any other value reaches default and
        // shows nothing. In each case a dialog appears only when the matching restriction holds,
        // and the picture alert is checked before the account state alert.
        switch (type) {
            case Alert.ALERT_TYPE_MATCH:
                if (hasMatchRestriction()) {
                    LOGI(logTag, ">>>> Handle: hasMatchRestriction");

                    // Relies on queueAlerts having filled the queue. With an empty queue the
                    // restriction is detected but no dialog appears.
                    if (alertQueue.contains(pictureAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_photo_title));

                        // Its OK button dismisses the dialog and posts the profile edit event
                        // through DialogClickListener.
                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_photo_title,
                                R.string.alert_photo_text,
                                R.string.dialog_ok,
                                new DialogClickListener(activity, referrerTrackingName,
                                        R.string.alert_photo_title,
                                        DialogClickListener.MODE_OPEN_PROFILE_EDIT));
                    } else if (alertQueue.contains(accountStateAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_account_state_title));

                        // No listener is passed, so this class adds no click tracking or
                        // navigation to the account state dialogs.
                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_account_state_title,
                                R.string.alert_account_state_text_matching,
                                R.string.dialog_ok, null);
                    }
                }
                break;
            case Alert.ALERT_TYPE_WRITE_MSG:
                if (hasWriteMsgRestriction()) {
                    LOGI(logTag, ">>>> Handle: hasWriteMsgRestriction");

                    if (alertQueue.contains(pictureAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +activity.getResources().getString(R.string.alert_photo_title));

                        // Same as the match case but uses the write-message text, and OK posts the
                        // community event instead of opening profile edit.
                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_photo_title,
                                R.string.alert_photo_text_write_msgs,
                                R.string.dialog_ok,
                                new DialogClickListener(activity, referrerTrackingName,
                                        R.string.alert_photo_title,
                                        DialogClickListener.MODE_OPEN_COMMUNITY));
                    } else if (alertQueue.contains(accountStateAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_account_state_title));

                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_account_state_title,
                                R.string.alert_account_state_text_write_msg,
                                R.string.dialog_ok, null);
                    }
                }
                break;
            case Alert.ALERT_TYPE_READ_MSG:
                // This case tests hasPictureRestriction, which reads isAllowedToReadMessages. Only
                // the picture alert is handled, so a queued account state alert shows nothing
                // here.
                if (hasPictureRestriction()) {
                    LOGI(logTag, ">>>> Handle: pictureAlert");
                    if (alertQueue.contains(pictureAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_photo_title));
                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_photo_title,
                                R.string.alert_photo_text_read_msgs,
                                R.string.dialog_ok,
                                new DialogClickListener(activity, referrerTrackingName,
                                        R.string.alert_photo_title,
                                        DialogClickListener.MODE_OPEN_COMMUNITY));
                    }
                }
                break;
            // FIRST_ROW and FIRST_ROW_EDIT share the restriction check, texts and account state
            // handling. They differ only in the picture alert's OK action, which is community here
            // and profile edit in the next case.
            case Alert.ALERT_TYPE_FIRST_ROW:
                if (hasFirstRowRestriction()) {
                    LOGI(logTag, ">>>> Handle: hasFirstRowRestriction");
                    if (alertQueue.contains(pictureAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_photo_title));

                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_photo_title,
                                R.string.alert_photo_text_first_row,
                                R.string.dialog_ok,
                                new DialogClickListener(activity, referrerTrackingName,
                                        R.string.alert_photo_title,
                                        DialogClickListener.MODE_OPEN_COMMUNITY));
                    } else if (alertQueue.contains(accountStateAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_account_state_title));

                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_account_state_title,
                                R.string.alert_account_state_text_first_row,
                                R.string.dialog_ok, null);
                    }
                }
                break;
            case Alert.ALERT_TYPE_FIRST_ROW_EDIT:
                if (hasFirstRowRestriction()) {
                    if (alertQueue.contains(pictureAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_photo_title));

                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_photo_title,
                                R.string.alert_photo_text_first_row,
                                R.string.dialog_ok,
                                new DialogClickListener(activity, referrerTrackingName,
                                        R.string.alert_photo_title,
                                        DialogClickListener.MODE_OPEN_PROFILE_EDIT));
                    } else if (alertQueue.contains(accountStateAlert)) {
                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                                referrerTrackingName + "/" +
                                        activity.getResources().getString(R.string.alert_account_state_title));

                        DialogHandler.showNonCancelableSingleButtonAlert(activity,
                                R.string.alert_account_state_title,
                                R.string.alert_account_state_text_first_row,
                                R.string.dialog_ok, null);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each has*Restriction method prefers the current user data from ProfileHandler and negates
     * its permission. Only when that data is null does it fall back to the flags cached by
     * queueAlerts.
     */
    public boolean hasFirstRowRestriction() {
        UserDataModel userData = ProfileHandler.getInstance().getUserData();
        return userData != null ? !userData.isAllowedToEnterFirstRow() : firstRowRestricted;
    }

    public boolean hasMatchRestriction() {
        UserDataModel userData = ProfileHandler.getInstance().getUserData();
        return userData != null ? !userData.isAllowedToPlayMatching() : matchRestricted;
    }

    public boolean hasPictureRestriction() {
        UserDataModel userData = ProfileHandler.getInstance().getUserData();
        return userData != null ? !userData.isAllowedToReadMessages() : readMsgRestricted;
    }

    public boolean hasWriteMsgRestriction() {
        UserDataModel userData = ProfileHandler.getInstance().getUserData();
        return userData != null ? !userData.isAllowedToWriteMessages() : writeMsgRestricted;
    }

    /**
     * Add alerts to the alert queue
     * @param userData user data model
     */
    public void queueAlerts(UserDataModel userData) {

        // This method only adds alerts and never removes one. For a resolved condition to drop
        // out, callers must clear the queue first, as refreshAndQueueAlerts does.
        LOGI(logTag, "Queue alerts ----------");

        // Add email alert - each 7th launch for unvalidated email
        if (UserUtils.getAppOpenedCount() % 7 == 0
                && userData.getEmailValidated() == 0 && !alertQueue.contains(emailAlert)) {
            // Launch counts divisible by 7, such as 7, 14 or 21, qualify. A count of 70 queues
            // both this alert and the profile data alert. The contains check keeps the single
            // emailAlert from being offered twice.
            alertQueue.offer(emailAlert);
            LOGI(logTag, "Queue email");
        }

        // Add profile data alert - each 10th launch for missing prof data
        if (userData.getProfileDataFilled() == 0
                && UserUtils.getAppOpenedCount() % 10 == 0 && !alertQueue.contains(profileDataAlert)) {
            // Profile data alert on launch counts divisible by 10, with the same duplicate guard.
            alertQueue.offer(profileDataAlert);
            LOGI(logTag, "Queue profile data");
        }

        // Add queue pic
        boolean pictureAlertFound = false;

        // Picture alert for an empty image, unless the picture was removed for inactivity; that
        // inactive case is left to the account state branch below.
        if (userData.getImage().isEmpty() //no image
                && !userData.isInactiveWithProfilePicture() // image was not removed due to inactivity
                ) {

            pictureAlertFound = true;

            if (!alertQueue.contains(pictureAlert)) {
                alertQueue.offer(pictureAlert);
                LOGI(logTag, "Queue picture");
            }

            // Set restrictions for fast access
            setRestrictions(!userData.isAllowedToPlayMatching(),
                    !userData.isAllowedToWriteMessages(),
                    !userData.isAllowedToReadMessages(),
                    !userData.isAllowedToEnterFirstRow());
        } else {
            // Clears the cached flags, though the account state branch below may set them again
            // when no picture alert was found.
            clearRestrictions();
        }

        // Queue account state alerts. Check only if no pic was queued.
        if (!pictureAlertFound) {
            // Reached only without a picture alert, so a single call never queues both the picture
            // and account state alerts.
            if (userData.isMissingProfilePicture() // missing profile pic
                    || userData.isInactiveWithProfilePicture() // was removed due to inactivity
                    ) {
                if (!alertQueue.contains(accountStateAlert)) {
                    alertQueue.offer(accountStateAlert);
                    LOGI(logTag, "Queue account state");
                }

                // Set restrictions for fast access
                setRestrictions(!userData.isAllowedToPlayMatching(),
                        !userData.isAllowedToWriteMessages(),
                        !userData.isAllowedToReadMessages(),
                        !userData.isAllowedToEnterFirstRow());

            } else {
                clearRestrictions();
            }
        }
    }

    /**
     * Tracking uses the fixed page path Profil/NachrichtSchreiben rather than a referrer argument.
     * The dialog is cancelable, so dismissing it skips the navigation below.
     */
    public void showPremiumNeededDialog(final Activity activity) {
        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Show",
                "Profil/NachrichtSchreiben/" +
                        activity.getResources().getString(R.string.alert_chargeback_premneeded_title));


        DialogHandler.showSingleButtonAlert(activity,
                R.string.alert_chargeback_premneeded_title,
                R.string.alert_chargeback_premneeded_text,
                R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                                "Profil/NachrichtSchreiben/" +
                                        activity.getResources().getString(R.string.alert_chargeback_premneeded_title) + "/" +
                                        activity.getResources().getString(R.string.dialog_ok));

                        Intent i = new Intent(activity, MainActivity.class);
                        i.putExtra("go_to_prem", true);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task
                        // and removes activities above it, instead of stacking a new instance;
                        // go_to_prem then reaches that instance.
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(i);
                    }
                });
    }

    /**
     * Meaningful only after handleChargebacks has run; before that it holds the default false.
     */
    public boolean isNoVisibleAlert() {
        return noVisibleAlert;
    }

    public void removeAccountStateAlert(UserDataModel userData) {

        // If account state (formerly known as pic alert) can be removed
        if (alertQueue != null && alertQueue.contains(accountStateAlert)) {
            // Removes the account state alert and recomputes the cached flags from the given data.
            // When the alert is not queued, nothing changes, including the flags.
            alertQueue.remove(accountStateAlert);

            // Recompute restrictions
            setRestrictions(!userData.isAllowedToPlayMatching(),
                    !userData.isAllowedToWriteMessages(),
                    !userData.isAllowedToReadMessages(),
                    !userData.isAllowedToEnterFirstRow());
        }
    }

    /**
     * Alert class is used to store priority and type to display appropriate
     * dialogs
     */
    private class Alert {

        /**
         * ALERT_* values identify an alert in its type field. ALERT_TYPE_* values are a separate
         * numbering for the restriction passed to handleRestrictions, so the same number in the
         * two groups means different things.
         */
        public static final int ALERT_EMAIL = 1;
        public static final int ALERT_PICTURE = 2;
        public static final int ALERT_ACCOUNT_STATE = 3;
        public static final int ALERT_PROFILE_DATA = 4;

        public static final int ALERT_TYPE_MATCH = 1;
        public static final int ALERT_TYPE_WRITE_MSG = 2;
        public static final int ALERT_TYPE_READ_MSG = 3;
        public static final int ALERT_TYPE_FIRST_ROW = 4;
        public static final int ALERT_TYPE_FIRST_ROW_EDIT = 5;

        /**
         * priority is the only field the comparator reads, and lower numbers reach the queue head
         * first.
         */
        private int type, priority;

        public Alert(int type, int priority) {
            this.type = type;
            this.priority = priority;
        }
    }

    /**
     * Alert buttons on click listener
     */
    private class DialogClickListener implements DialogInterface.OnClickListener {

        /**
         * The mode selects which event the OK click posts; each known mode records a click
         * tracking event first.
         */
        public static final int MODE_OPEN_COMMUNITY = 0;
        public static final int MODE_OPEN_PROFILE_DISPLAY = 1;
        public static final int MODE_OPEN_PROFILE_EDIT = 2;

        private Activity activity;
        private int mode;
        private String trackingName, buttonName;

        public DialogClickListener(Activity activity,
                String trackingName, int alertTitleRes, int mode) {
            this.activity = activity;
            this.mode = mode;
            this.trackingName = trackingName;
            // buttonName holds the alert title text, resolved once here, and goes into the
            // tracking path before the OK label.
            this.buttonName = activity.getResources().getString(alertTitleRes);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is dismissed before any event is posted, for every mode including unknown
            // ones.
            dialog.dismiss();
            switch (mode) {
                case MODE_OPEN_COMMUNITY:
                    ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                            trackingName + "/" + buttonName + "/" +
                            activity.getResources().getString(R.string.dialog_ok));
                    // Codes 1365 and 1338 are matched by EventBus subscribers. DISPLAY mode posts
                    // 1338 with first value 1 and no bundle, while EDIT mode posts 1338 with 0 and
                    // an opened_from_dialog flag.
                    EventBus.getDefault().post(new SpecialDetailLayerEvent(
                            null, 1365, null));
                    break;
                case MODE_OPEN_PROFILE_DISPLAY:
                    ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                            trackingName + "/" + buttonName + "/" +
                                    activity.getResources().getString(R.string.dialog_ok));
                    EventBus.getDefault().post(new BaseEvent(1, 1338));
                    break;
                case MODE_OPEN_PROFILE_EDIT:
                    ((BildkontakteApp) activity.getApplication()).trackLegacyEvent("Alert", "Click",
                            trackingName + "/" + buttonName + "/" +
                                    activity.getResources().getString(R.string.dialog_ok));
                    Bundle args = new Bundle();
                    args.putBoolean("opened_from_dialog", true);
                    EventBus.getDefault().post(new BaseEvent(0, 1338, args));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * SimpleQueueComparator used to compare the priority of two alerts
     */
    private class SimpleQueueComparator implements Comparator<Alert> {

        @Override
        public int compare(Alert lhs, Alert rhs) {
            // Never returns 0, so two alerts of equal priority each compare as greater than the
            // other. PriorityQueue still orders distinct priorities: picture (1) against email (2)
            // gives -1, so picture comes first, but ties at 3 have no stable order.
            if (lhs.priority >= rhs.priority)
                return 1;
            else
                return -1;
        }
    }

    /**
     * Clear alert queue
     */
    public void clearQueue() {
        // Empties only the queue; the cached restriction flags stay until the next queueAlerts or
        // removeAccountStateAlert.
        alertQueue.clear();
    }

    /**
     * Gets a lock to avoid accessing resources concurrently
     *
     * @return lock object
     */
    static Object getLock() {
        // Package-private, so other classes in this package can synchronize on the same monitor.
        return lock;
    }

    /**
     * Refresh user data asynchronously. Add new alerts to the queue
     */
    public static void refreshAndQueueAlerts() {

        // Load new user data in background
        Calls.loadUserData(true, !UserUtils.getUserStatusVisibility(),
                new ApiCallback<UserDataModel>() {
                    @Override
                    public void onSuccess(UserDataModel data, boolean fromCache) {

                        // Clearing and refilling run under the lock, so other code holding it
                        // never sees a half-rebuilt queue. fromCache is ignored, so cached data
                        // refills the queue too.
                        synchronized (getLock()) {
                            // Add alerts to the alerts handler
                            AlertsHandler.getInstance().clearQueue();
                            AlertsHandler.getInstance().queueAlerts(data);
                        }
                    }

                    // Both failure callbacks do nothing, so the previous queue and flags stay as
                    // they were.
                    @Override
                    public void onError(ErrorType errorType, RetrofitError retrofitError,
                                        UserDataModel data) {

                    }

                    @Override
                    public void onDataError(ErrorType errorType,
                                            BaseModel<UserDataModel> baseModel) {

                    }
                });
    }
}
