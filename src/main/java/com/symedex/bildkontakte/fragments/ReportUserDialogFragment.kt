/*
 * Shows a dialog in which the user picks a reason from a spinner and writes a message to report
 * another user, then sends it through Calls.reportUser. The reported user's id and name arrive as
 * Bundle arguments written by newInstance and are read lazily, so the fragment must be created
 * through show or newInstance. Spinner selection and every text change lead into
 * updateSubmitButton, which enables Send only for a non-blank message of at least minReportLength
 * characters with a reason other than NotSelected. While the request runs, the form is swapped for
 * a progress view; failures bring the form back, and success shows a toast and dismisses the
 * dialog.
 */
package com.symedex.bildkontakte.fragments

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.symedex.bildkontakte.data.ApiCallback
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.ErrorType
import com.symedex.bildkontakte.data.models.BaseModel
import com.symedex.bildkontakte.data.models.StateModel
import com.symedex.bildkontakte.utils.alert
import com.symedex.bildkontakte.utils.Utils

import de.velvetia.bildkontakte.R

import retrofit.RetrofitError

class ReportUserDialogFragment : DialogFragment() {

    /**
     * Pairs a reason with its display label; toString returns the label because ArrayAdapter shows
     * each item's toString in the spinner.
     */
    data class ReasonEntry(val reason: Reason, private val name: String) {
        enum class Reason { NotSelected, Profile, Image, Other }

        override fun toString(): String {
            return name
        }
    }

    private val userId: Long by lazy {
        arguments?.getLong(Arguments.UserId.name) ?: throw RuntimeException("userId argument missing")
    }
    private val userName: String by lazy {
        arguments?.getString(Arguments.UserName.name) ?:
                throw RuntimeException("userName argument missing")
    }

    private val minReportLength: Int by lazy{
        resources.getInteger(R.integer.report_min_length)
    }

    private val maxReportLength: Int by lazy {
        resources.getInteger(R.integer.report_max_length)
    }

    private val reasonAdapter: ArrayAdapter<ReasonEntry> by lazy {
        val names = resources.getStringArray(R.array.report_user_reason_names).toList()
        val reasons = ReasonEntry.Reason.values()
        // Labels are matched to enum constants by position, so entry i takes names[i]; the string
        // array needs at least as many items as Reason has constants (four), or names[i] throws,
        // and position 0 always maps to NotSelected.
        val entries = reasons.mapIndexed { i, reason -> ReasonEntry(reason, names[i]) }.toTypedArray()
        ArrayAdapter<ReasonEntry>(context!!, android.R.layout.simple_spinner_item, entries)
    }

    /**
     * Set only by setAdditionalInfoRequired; while true, submitReport refuses a blank message and
     * the hint text names the minimum length.
     */
    private var additionalInfoRequired = false

    // Views of R.layout.dialog_report_user, looked up in the inflated view on each access.
    private val v_reason_entry: Spinner get() = requireView().findViewById(R.id.v_reason_entry)
    private val text_user: TextView get() = requireView().findViewById(R.id.text_user)
    private val button_send: Button get() = requireView().findViewById(R.id.button_send)
    private val image_cancel: ImageView get() = requireView().findViewById(R.id.image_cancel)
    private val editText_message: EditText get() = requireView().findViewById(R.id.editText_message)
    private val text_additional_info: TextView get() = requireView().findViewById(R.id.text_additional_info)
    private val text_current_length: TextView get() = requireView().findViewById(R.id.text_current_length)
    private val content_form: View get() = requireView().findViewById(R.id.content_form)
    private val content_progress: View get() = requireView().findViewById(R.id.content_progress)

    // The dialog's window features are set before the dialog takes the view as its content.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Skipped when dialog is null; otherwise the default window background is replaced by a
        // transparent one.
        dialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        return inflater.inflate(R.layout.dialog_report_user, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        v_reason_entry.adapter = reasonAdapter
        text_user.text = userName

       button_send.setOnClickListener(this::submitReport)
       image_cancel.setOnClickListener(this::onCancelClicked)



       // Both a new selection and a cleared selection set the same flag, so the hint switches to
       // the required wording as soon as the spinner reports anything.
       v_reason_entry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onReasonSelected(parent, view, position, id)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
               onReasonCleared(parent)
            }
        }

       // The length filter caps typed and pasted input at maxReportLength, so the counter never
       // shows more than its maximum.
       editText_message.filters = arrayOf(InputFilter.LengthFilter(maxReportLength))

        editText_message.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateLengthDisplay(s?.length ?: 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Initialises the hint and the counter for an empty message; both calls end in
        // updateSubmitButton, which leaves Send disabled here because the message is still blank.
        setAdditionalInfoRequired(false)
        updateLengthDisplay(0)
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }

    fun onReasonSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        setAdditionalInfoRequired(true)
    }

    fun onReasonCleared(parent: AdapterView<*>?) {
        setAdditionalInfoRequired(true)
    }

    /**
     * Stores the flag, rewrites the hint (the required variant is formatted with minReportLength)
     * and re-evaluates the Send button.
     */
    private fun setAdditionalInfoRequired(value: Boolean) {
        additionalInfoRequired = value
        if (value) {
            text_additional_info.text = resources.getString(R.string.report_user_additional_info_required,
                    minReportLength)
        } else {
            text_additional_info.text = resources.getString(R.string.report_user_additional_info)
        }
        updateSubmitButton()
    }

    /**
     * The format string receives the current length and the maximum, in that order, e.g. 12 and
     * 500 for a 12-character message with a 500 limit.
     */
    fun updateLengthDisplay(length: Int) {
        val textView = text_current_length
        val text = String.format(resources.getText(R.string.text_length_display).toString(),
                length, maxReportLength);
        textView.text = text

        updateSubmitButton()
    }

    /**
     * All three conditions must hold: with minReportLength 20, a 19-character message keeps Send
     * disabled, while 20 characters enable it once a real reason is chosen.
     */
    private fun updateSubmitButton() {
        val message = editText_message
        val sendButton = button_send
        if (!message.text.isBlank() && message.text.length >= minReportLength
                && selectedReason != ReasonEntry.Reason.NotSelected) {
            sendButton.isEnabled = true
        } else {
            sendButton.isEnabled = false
        }
    }

    private fun showForm() {
        content_form.visibility = View.VISIBLE
        content_progress.visibility = View.GONE
    }

    private fun showProgress() {
        content_form.visibility = View.GONE
        content_progress.visibility = View.VISIBLE
    }

    /**
     * Shown when the server answers with a false state; the alert's button restores the form so
     * the user can try again.
     */
    private fun onReportError() {
        alert(R.string.report_user_error_text, R.string.report_user_error_title) {
            positiveButton(R.string.report_user_error_button) {
               showForm()
            }
        }?.show()
    }

    private fun submitReport(view: View) {
        if(additionalInfoRequired)
        {
            val text = editText_message.text
            // Sending is not allowed without the additional information.
            if (text.isBlank()) return
        }

        // NotSelected becomes a null reason for reportUser, though updateSubmitButton keeps Send
        // disabled in that case.
        val reason = when (selectedReason) {
            ReasonEntry.Reason.NotSelected -> null
            ReasonEntry.Reason.Profile -> Calls.ReportReason.Profile
            ReasonEntry.Reason.Image -> Calls.ReportReason.Image
            ReasonEntry.Reason.Other -> Calls.ReportReason.Other
        }

        // The form stays hidden until one of the callbacks restores it or dismisses the dialog.
        showProgress()

        // The message is trimmed before sending, while the length check in updateSubmitButton
        // counts surrounding whitespace.
        Calls.reportUser(userId, reason, editText_message.text.toString().trim(),
                object : ApiCallback<StateModel> {
                    override fun onError(type: ErrorType?, error: RetrofitError?, response: StateModel?) {
                        Utils.unknownErrorAlert(context)
                        // The view is null if the dialog was closed while the request ran;
                        // showForm would then fail in requireView, hence the check.
                        if (this@ReportUserDialogFragment.view != null) showForm()
                    }

                    override fun onSuccess(response: StateModel?, fromCache: Boolean) {
                        // A null response counts as success; only an explicit false state leads to
                        // the error alert.
                        if(response != null && !response.state)
                        {
                            onReportError()
                            return
                        }

                        // If the fragment is no longer attached, no toast is shown and the dialog
                        // is not dismissed.
                        val activity = activity ?: return
                        Toast.makeText(activity, R.string.report_user_success,
                                Toast.LENGTH_SHORT).show()
                        dismiss()
                    }

                    override fun onDataError(type: ErrorType?, data: BaseModel<StateModel>?) {
                        // -1 is passed when the response carries no error number.
                        Utils.errorAlert(context, data?.errorNumber ?: -1)
                        if (this@ReportUserDialogFragment.view != null) showForm()
                    }
                })
    }

    /**
     * Maps the spinner's current position back to its enum through the adapter; the position
     * indexes the adapter directly.
     */
    private val selectedReason: ReasonEntry.Reason
        get() {
            val position = v_reason_entry.selectedItemPosition
            return reasonAdapter.getItem(position)!!.reason
        }

    /**
     * The constant names serve as the Bundle keys written by newInstance and read by the lazy
     * userId and userName.
     */
    enum class Arguments { UserId, UserName }

    companion object {

        fun show(fragmentManager: FragmentManager, userId: Long, userName: String) {
            // The tag identifies this dialog in the fragment manager.
            newInstance(userId, userName).show(fragmentManager, "dialog_report_user")
        }

        fun newInstance(userId: Long, userName: String): ReportUserDialogFragment {
            return ReportUserDialogFragment().apply {
                arguments = Bundle().apply {
                    putLong(Arguments.UserId.name, userId)
                    putString(Arguments.UserName.name, userName)
                }
            }
        }
    }
}
