/*
 * Static helpers that build and show alert, progress, selection and item dialogs on a given
 * activity, from string resource ids or literal strings. The alert variants differ in whether they
 * have a title, one or two buttons, and whether back or an outside tap can cancel them. Where
 * there are two buttons, one listener gets both and tells them apart by its which argument. Most
 * helpers return without showing anything when the activity is null, and some also when it is
 * finishing.
 */
package com.symedex.bildkontakte.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.symedex.bildkontakte.activities.IntroActivity;
import com.symedex.bildkontakte.data.SessionHandler;

import de.velvetia.bildkontakte.R;

public class DialogHandler {

    /**
     * Both buttons share onClickListener, which gets BUTTON_POSITIVE or BUTTON_NEGATIVE as which.
     * Cancelling with back or an outside tap closes the dialog without calling the listener. A
     * finishing activity is skipped because showing a dialog on it can fail once its window is
     * gone.
     */
    public static void showCancelableAlert(Activity activity, int titleId, int messageId, int positiveButtonId,
                                                int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        if (activity != null && ! activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setPositiveButton(positiveButtonId, onClickListener);
            builder.setNegativeButton(negativeButtonId, onClickListener);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * The same as showCancelableAlert, but without a title.
     */
    public static void showCancelableMessageAlert(Activity activity, int messageId, int positiveButtonId,
                                           int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        if (activity != null && ! activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(messageId);
            builder.setPositiveButton(positiveButtonId, onClickListener);
            builder.setNegativeButton(negativeButtonId, onClickListener);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Not cancelable, so the dialog closes only through one of its two buttons.
     */
    public static void showNonCancelableAlert(Activity activity, int titleId, int messageId, int positiveButtonId,
                                           int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        if (activity != null && ! activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setPositiveButton(positiveButtonId, onClickListener);
            builder.setNegativeButton(negativeButtonId, onClickListener);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Offers a move from free mode to registration; the negative button only closes the dialog.
     */
    public static void showFreeRegisterDialog(final Activity activity) {
        if (activity != null && ! activity.isFinishing()) {
            DialogHandler.showCancelableAlert(activity, R.string.doalog_title_free_register,
                    R.string.doalog_text_free_register,
                    R.string.dialog_ok,
                    R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent registerIntent = new Intent(activity, IntroActivity.class);
                                // CLEAR_TASK together with NEW_TASK drops the activities of the
                                // current task, so IntroActivity starts alone in a new one.
                                registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Free mode is switched off before IntroActivity is started.
                                SessionHandler.getInstance().setFreeMode(false);
                                activity.startActivity(registerIntent);
                            }
                        }
                    });
        }
    }

    /**
     * Shows a horizontal bar running from 0 to 100 and returns the dialog, so the caller sets
     * progress on it and dismisses it; the activity is not checked for null here. Because it is
     * not cancelable, it closes only through its single negative button or by the caller.
     */
    public static ProgressDialog showProgressDialog(Activity activity, int titleId, int messageId, int buttonId,
                                                    DialogInterface.OnClickListener onClickListener) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(titleId);
        progressDialog.setMessage(activity.getString(messageId));
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(buttonId),
                onClickListener);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Builds a dialog around the ui_dialog_selector layout and lets the caller fill its list and
     * wire up the clicks through OnSelectionDialogListener.
     */
    public static void showSelectionDialog(Activity activity, int titleId, int messageId, int buttonId,
                                           OnSelectionDialogListener clickListener){
        if (activity != null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View view = inflater.inflate(R.layout.ui_dialog_selector, null);
            TextView dialogText = (TextView) view.findViewById(R.id.ui_dialog_text);
            dialogText.setText(messageId);
            ListView list = (ListView) view.findViewById(R.id.ui_dialog_list);
            View listOverlay = view.findViewById(R.id.progress);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleId);
            // The real listener needs the created dialog, so the button starts without one and
            // gets it after the dialog is shown.
            builder.setPositiveButton(buttonId, null);
            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // Called after show, so the caller gets a dialog that is already on screen, together
            // with the list and its progress overlay.
            DialogInterface.OnClickListener onClickListener = clickListener.createClickListener(list, listOverlay, dialog);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(buttonId), onClickListener);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                    // A list tap reaches the same listener with the item position as which.
                    // Positions are 0 or more, while the button passes BUTTON_POSITIVE, which is
                    // -1, so the listener can tell the two apart.
                    onClickListener.onClick(dialog, position);
                    dialog.dismiss();
                }

            });

        }
    }

    /**
     * Implemented by callers of showSelectionDialog to set up the list and the progress view and
     * to return the listener used both for the button and for item taps.
     */
    public static interface OnSelectionDialogListener {

        public DialogInterface.OnClickListener createClickListener(ListView list, View progressView,
                                                             AlertDialog dialog);

    }

    /**
     * One button and cancelable; this checks only for a null activity, not for one that is
     * finishing.
     */
    public static void showSingleButtonAlert(Activity activity, int titleId, int messageId, int buttonId,
                                             DialogInterface.OnClickListener onClickListener) {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setPositiveButton(buttonId, onClickListener);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Like showCancelableAlert but with literal title and message strings; this checks only for a
     * null activity.
     */
    public static void showStringAlert(Activity activity, String title, String message, int positiveButtonId,
                                    int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveButtonId, onClickListener);
            builder.setNegativeButton(negativeButtonId, onClickListener);
            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * The same dialog as showNonCancelableAlert, but this checks only for a null activity.
     */
    public static void showNonCancelableAlertDialog(Activity activity, int titleId, int messageId, int positiveButtonId,
                                              int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setPositiveButton(positiveButtonId, onClickListener);
            builder.setNegativeButton(negativeButtonId, onClickListener);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * One button and not cancelable; skipped when the activity is null or finishing.
     */
    public static void showNonCancelableSingleButtonAlert(Activity activity, int titleId, int messageId, int buttonId,
                                                          DialogInterface.OnClickListener onClickListener) {
        if (activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(buttonId, onClickListener);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Two buttons with literal strings and not cancelable; this checks only for a null activity.
     */
    public static void showNonCancelableStringAlert(Activity activity, String title, String message, int positiveButtonId,
                                                    int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(positiveButtonId, onClickListener);
            builder.setNegativeButton(negativeButtonId, onClickListener);
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Not cancelable, so its single button is the only way to close it; skipped when the activity
     * is null or finishing.
     */
    public static void showSingleButtonStringAlert(Activity activity, String title, String message, int buttonId,
                                                   DialogInterface.OnClickListener onClickListener) {
        if ( activity == null || activity.isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonId, onClickListener);
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Lists the entries of the array resource itemsId, and which is the index of the tapped item.
     * There is no activity check and there are no buttons; the builder's default leaves the dialog
     * cancelable.
     */
    public static void showItemsDialog(Activity activity, int itemsId, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(itemsId, onClickListener);
        builder.create().show();
    }

    public static void showErrorAlert(final Activity activity, int status) {
        if (activity == null || activity.isFinishing())
            return;
        // String.format puts the status, for example 404, into the error_alert_text resource.
        String errorText = String.format(activity.getResources().getString(R.string.error_alert_text),
                status);
        // A null listener means the OK button only closes the dialog.
        DialogHandler.showSingleButtonStringAlert(activity,
                activity.getResources().getString(R.string.error_alert_title),
                errorText,
                R.string.dialog_ok, null);
    }

    // Names callers use for the dialogs above.

    public static void showChoiceDialog(Activity activity, int titleId, int messageId, int positiveButtonId,
                                        int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        // Passes everything on unchanged, so this shows a cancelable two-button alert with a
        // title.
        showCancelableAlert(activity, titleId, messageId, positiveButtonId, negativeButtonId, onClickListener);
    }

    public static void showConfirmDialog(Activity activity, int titleId, int messageId, int positiveButtonId,
                                         int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        // Passes on to showCancelableAlert in the same way as showChoiceDialog.
        showCancelableAlert(activity, titleId, messageId, positiveButtonId, negativeButtonId, onClickListener);
    }

    public static void showConfirmationDialog(Activity activity, int titleId, int messageId, int positiveButtonId,
                                              int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        // Also passes on to showCancelableAlert, so all three of these names show the same dialog.
        showCancelableAlert(activity, titleId, messageId, positiveButtonId, negativeButtonId, onClickListener);
    }

    public static void showTextChoiceDialog(Activity activity, String title, String message, int positiveButtonId,
                                            int negativeButtonId, DialogInterface.OnClickListener onClickListener) {
        // Passes on to showStringAlert: literal strings, cancelable, and checked only for a null
        // activity.
        showStringAlert(activity, title, message, positiveButtonId, negativeButtonId, onClickListener);
    }

    public static void showInfoDialog(Activity activity, int titleId, int messageId, int buttonId,
                                      DialogInterface.OnClickListener onClickListener) {
        // Passes on to showSingleButtonAlert.
        showSingleButtonAlert(activity, titleId, messageId, buttonId, onClickListener);
    }

    public static void showMessageDialog(Activity activity, int titleId, int messageId, int buttonId,
                                         DialogInterface.OnClickListener onClickListener) {
        // Identical to showInfoDialog; both pass on to showSingleButtonAlert.
        showSingleButtonAlert(activity, titleId, messageId, buttonId, onClickListener);
    }

    public static void showErrorDialog(Activity activity, int status) {
        // Passes on to showErrorAlert, which returns early for a null or finishing activity.
        showErrorAlert(activity, status);
    }

}
