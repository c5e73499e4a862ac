package com.symedex.bildkontakte.fragments

import android.content.DialogInterface
import android.widget.Toast
import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.ErrorType
import com.symedex.bildkontakte.data.SessionHandler
import com.symedex.bildkontakte.data.models.BaseModel
import com.symedex.bildkontakte.data.models.StateModel
import com.symedex.bildkontakte.utils.ApiExtras
import com.symedex.bildkontakte.utils.Utils
import com.symedex.bildkontakte.utils.alert
import de.velvetia.bildkontakte.R
import de.velvetia.bildkontakteapi.dto.ChangeEmail
import de.velvetia.bildkontakteapi.dto.DetailedUser
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit.RetrofitError

public class ProfileEditFragment {
    /**
     * Getters return the matching profile text so one edit flow can serve each field; the user and
     * its nested sections are expected to be non-null.
     */
    private object HobbysGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.hobbys
        }
    }

    private object PersonOfDreamGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.search.personOfDream
        }
    }

    private object MottoGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.motto
        }
    }

    private object EmptyAction : () -> Unit {
        override fun invoke() { }
    }

    private object AboutmeGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.aboutme
        }
    }

    /**
     * Captures the chosen date so the callback can fire later, after the change has been
     * confirmed.
     */
    private class BirthdateSuccessAction(val callback: (year: Int, month: Int, day: Int) -> Unit, val year: Int, val month: Int, val day: Int) : () -> Unit {
        override fun invoke() {
            callback(year, month, day)
        }
    }

    /**
     * Adapts the apiCall error signature to the fragment; the alert builder is ignored and only
     * the error is passed on.
     */
    private class EmailErrorHandler(val fragment: ProfileEditFragment) : (AlertBuilder<out DialogInterface>, Throwable) -> Unit {

        override fun invoke(alert: AlertBuilder<out DialogInterface>, error: Throwable) {
            showError(alert, error)
        }

        private fun showError(alert: AlertBuilder<out DialogInterface>, error: Throwable) {
            fragment.onEmailError(error)
        }

    }

    /**
     * Dialog button handler; it starts the e-mail change request only when the user confirms.
     */
    private class EmailChangeClick(val builder: AlertBuilder<DialogInterface>,
                                   val fragment: ProfileEditFragment, val newEmail: String) : (DialogInterface) -> Unit {

        override fun invoke(dialog: DialogInterface) {
            val errorHandler = EmailErrorHandler(fragment)
            val request = EmailChangeRequest(newEmail, fragment)
            ApiExtras.apiCall(builder, errorHandler, request)
        }

    }

    private class EmailChangeResultDialog(val email: ChangeEmail,
                                          val fragment: ProfileEditFragment) : (AlertBuilder<DialogInterface>) -> Unit {
        override fun invoke(builder: AlertBuilder<DialogInterface>) {
            // A message is shown only when the server reports success; a false state closes
            // without any feedback here.
            if (email.state) {
                fragment.showMessageDialog(R.string.edit_profile_change_email_dialog_message, R.string.edit_profile_change_email_dialog_top)
            }
        }
    }

    private class EmailChangeRequest(val newEmail: String,
                                     val fragment: ProfileEditFragment) : (AnkoAsyncContext<AlertBuilder<DialogInterface>>) -> Unit {
        override fun invoke(context: AnkoAsyncContext<AlertBuilder<DialogInterface>>) {
            // Runs inside the async context supplied by ApiExtras.apiCall; call.get() blocks until
            // the e-mail change response arrives, so it must stay off the main thread.
            val session = SessionHandler.getInstance().session
            val call = ChangeEmail.update(session, newEmail)
            val email = call.get()
            // The result dialog is posted through context.c instead of being shown directly,
            // because this block is not on the thread that builds dialogs.
            context.uiThread(EmailChangeResultDialog(email, fragment))
        }
    }

    private class EmailUpdateClick(val fragment: ProfileEditFragment) : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {
            fragment.updateFieldFor(DetailedUser.Field.Email)
        }
    }

    private class UsernameChangeCallback(val fragment: ProfileEditFragment, val field: DetailedUser.Field,
                                         val callback: (username: String) -> Unit, val username: String) : ApiCallback<StateModel> {
        override fun onSuccess(model: StateModel?, fromCache: Boolean) {
            // model is asserted non-null, so a success callback with no body throws instead of
            // reaching the error branch.
            if (model!!.state) {
                // The field change and the caller's callback run only after the server confirms; a
                // refused name leaves the stored value unchanged.
                fragment.changeFieldFor(field, UsernameSuccessAction(callback, username))
                val app = BildkontakteApp.getInstance().currentActivity
                // The toast uses the app's current activity, not the fragment, so it can still
                // appear if the fragment has been detached.
                app?.let{ app ->
                    Toast.makeText(app, R.string.profile_edit_username_success_toast, Toast.LENGTH_LONG).show()
                    val activity = fragment.activity
                    // Reloading is skipped when the fragment has no activity or it is finishing,
                    // avoiding work on a screen that is going away.
                    if (activity != null && !activity.isFinishing) {
                        fragment.reloadDataFor()
                    }
                }
            } else {
                fragment.alert(R.string.profile_edit_username_error_text, R.string.profile_edit_username_error_title, UsernameErrorAlert)
            }
        }

        /**
         * A data error with a body shows the server's error number; without a body only a generic
         * alert is possible.
         */
        override fun onDataError(errorType: ErrorType?, data: BaseModel<StateModel>?) {
            if (data == null) {
                Utils.unknownErrorAlert()
            } else {
                Utils.errorAlert(data.errorNumber)
            }
        }

        /**
         * Transport failures are not told apart; every case shows the same generic alert.
         */
        override fun onError(type: ErrorType?, error: RetrofitError?, data: StateModel?) {
            Utils.unknownErrorAlert()
        }
    }

    private class UsernameSuccessAction(val callback: (username: String) -> Unit, val username: String) : () -> Unit {
        override fun invoke() {
            callback(username)
        }
    }

    /**
     * The error alert has a single button whose click does nothing, so it simply dismisses the
     * dialog.
     */
    private object UsernameErrorAlert : (AlertBuilder<out DialogInterface>) -> Unit {
        override fun invoke(builder: AlertBuilder<out DialogInterface>) {
            builder.positiveButton(R.string.profile_edit_username_error_button, EmptyDialogClick)
        }
    }

    private object UsernameErrorHandler : (ProfileEditFragment, Throwable) -> Unit {

        override fun invoke(fragment: ProfileEditFragment, error: Throwable) {
            showError(fragment, error)
        }

        private fun showError(fragment: ProfileEditFragment, error: Throwable) {
            fragment.onUsernameError(error)
        }
    }

    private object EmptyDialogClick : (DialogInterface) -> Unit {
        override fun invoke(dialog: DialogInterface) {

        }
    }

    private object CareerGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.career
        }
    }

    private object LikeGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.like
        }
    }

    private object DescriptionGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.description
        }
    }

    private object DislikeGetter : (DetailedUser) -> String {
        override fun invoke(user: DetailedUser): String {
            return user.`private`.dislike
        }
    }
}
