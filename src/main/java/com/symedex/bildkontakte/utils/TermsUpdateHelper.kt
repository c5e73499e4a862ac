/*
 * Walks the user through each outstanding terms or privacy acceptance returned by the open-tasks
 * call, one screen at a time. doTermsUpdateChecks fetches the tasks and queues their types in
 * termUpdateList. continueTermsUpdate pops the head and asks the handler to start the matching
 * screen. The host must forward results to onActivityResult, which either advances the queue or
 * reports completion. A rejection empties the queue and sets anyFailed, so onFinished reports
 * false.
 */
package com.symedex.bildkontakte.utils

import android.content.Intent
import com.symedex.bildkontakte.BildkontakteApp
import com.symedex.bildkontakte.activities.TermsUpdateActivity
import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.ErrorType
import com.symedex.bildkontakte.data.models.BaseModel
import com.symedex.bildkontakte.data.models.OpenTasksModel
import retrofit.RetrofitError

class TermsUpdateHelper(val handler: TermsUpdateHandler) {

    interface TermsUpdateHandler {
        fun startActivityForResult(requestCode: Int, intent: Intent)
        fun onFinished(allRequiredAccepted: Boolean)
        fun onFetchError(hasErrorCode: Boolean, errorCode: Int)
    }

    /**
     * Set when a screen returns a non-accepted result, reset only when doTermsUpdateChecks starts,
     * and passed inverted to onFinished.
     */
    var anyFailed = false
    /**
     * Queue of task types still to show, consumed from the front by continueTermsUpdate.
     */
    val termUpdateList: MutableList<OpenTasksModel.Task.Type> = mutableListOf()

    fun doTermsUpdateChecks() {
        anyFailed = false
        Calls.getTermsAuthCallsOpenTasks(object : ApiCallback<OpenTasksModel> {
            override fun onSuccess(response: OpenTasksModel?, fromCache: Boolean) {
                // A null response or null task list adds nothing, so the check ends with
                // onFinished(true) if the queue is still empty.
                response?.tasks?.let { tasks ->
                    termUpdateList.addAll(tasks.map { it.type })
                }
                if (termUpdateList.size > 0) {
                    continueTermsUpdate()
                } else {
                    handler.onFinished(true)
                }
            }

            override fun onError(type: ErrorType, error: RetrofitError, response: OpenTasksModel?) {
                handler.onFetchError(false, 0)
            }

            override fun onDataError(type: ErrorType, data: BaseModel<OpenTasksModel>?) {
                // An error number in the data is reported with hasErrorCode true; otherwise it
                // reports (false, 0), the same as a transport error.
                data?.errorNumber?.let { handler.onFetchError(true, it) }
                    ?: handler.onFetchError(false, 0)
            }
        })
    }

    /**
     * Returns true only for the two request codes this helper issues, so the host can pass other
     * results on. Only resultCode 1 counts as accepted. For example, code 15545 with result 0
     * clears the queue, sets anyFailed and posts onFinished(false) on the UI thread.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val createIntent = when (requestCode) {
            REQUEST_CODE_TERMS, REQUEST_CODE_PRIVACY -> true
            else -> false
        }

        if (createIntent) {
            val accepted = resultCode == 1
            if (!accepted) {
                // rejected, clear all further checks
                termUpdateList.clear()
                anyFailed = true
            }
            if (termUpdateList.size > 0) continueTermsUpdate()
            else Utils.runOnUiThread {
                handler.onFinished(!anyFailed)
            } // next step or done
        }
        return createIntent
    }

    private fun continueTermsUpdate() {
        // The guard keeps removeAt from throwing on an empty queue.
        if (termUpdateList.size == 0) return
        // Removing from the front keeps the server's order, so tasks are shown in the order they
        // were listed.
        val type = termUpdateList.removeAt(0)
        when (type) {
            OpenTasksModel.Task.Type.Conditions -> handler.startActivityForResult(
                REQUEST_CODE_TERMS,
                buildTermsIntent()
            )
            OpenTasksModel.Task.Type.PrivacyNotice -> handler.startActivityForResult(
                REQUEST_CODE_PRIVACY,
                buildPrivacyIntent()
            )
            else -> {
                // other types are not processed by this
            }
        }
    }

    /**
     * Builds from the application context, and the lambda configures the Builder through
     * setupPrivacy.
     */
    private fun buildPrivacyIntent(): Intent {
        val context = BildkontakteApp.instance.applicationContext
        return TermsUpdateActivity.createIntent(context) {
            setupPrivacy()
        }
    }

    private fun buildTermsIntent(): Intent {
        val context = BildkontakteApp.instance.applicationContext
        return TermsUpdateActivity.createIntent(context) {
            setupTerms()
        }
    }

    companion object {
        private const val REQUEST_CODE_TERMS = 15544
        private const val REQUEST_CODE_PRIVACY = 15545
    }

}
