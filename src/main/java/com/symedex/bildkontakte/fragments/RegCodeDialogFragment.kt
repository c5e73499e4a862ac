/*
 * Runs a full-screen registration-code dialog with three swappable scenes: entering a
 * six-character code, a success screen, and changing the account email. The fragment keeps one
 * controller per scene and builds each scene's layout into the shared sceneRoot. Each transitionTo
 * method swaps the layout with TransitionManager.go, then makes the matching controller current
 * and binds it. The dialog's key listener hands back-key releases to the current controller, so
 * each scene decides whether back closes the dialog or returns to code entry. Server replies from
 * Calls drive the scene changes and the error display.
 */
package com.symedex.bildkontakte.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.transition.AutoTransition
import android.transition.Scene
import android.transition.Transition
import android.transition.TransitionManager
import android.util.Log
import android.util.Patterns
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.symedex.bildkontakte.data.Calls
import com.symedex.bildkontakte.data.ProfileHandler
import com.symedex.bildkontakte.ui.BorderTextInput
import com.symedex.bildkontakte.utils.Util
import com.symedex.bildkontakte.utils.Utils
import com.symedex.bildkontakte.utils.apiCallback
import com.symedex.bildkontakte.utils.bindView
import de.velvetia.bildkontakte.R

class RegCodeDialogFragment : DialogFragment() {
    /**
     * Every scene is inflated into this root, and controllers bind to it, so after each scene swap
     * their id lookups find the new scene's widgets.
     */
    private val sceneRoot by bindView<ScrollView>(R.id.regcode_scene_root)
    /**
     * The controllers are created once with the fragment and outlive scene swaps. Each keeps its
     * own rootView and submitting state between binds.
     */
    private val entryController = EntrySceneViewController(this)
    private val successController = SuccessSceneViewController(this)
    private val emailController = EmailSceneViewController(this)
    /**
     * First set in onViewCreated. If onDialogKey reads it before then, it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentController: SceneViewController
    /**
     * Uses activity!!, so the first access must happen while the fragment is attached, or it
     * throws.
     */
    private val wrappedContext by lazy {
        ContextThemeWrapper(activity!!, R.style.Theme_AppCompat_Dialog)
    }
    /**
     * Scenes are only built on their first transition. At start the entry controller is bound
     * straight to whatever dialog_regcode put into sceneRoot, without going through entryScene.
     */
    private val entryScene by lazy {
        entryController.createScene(wrappedContext, sceneRoot)
    }
    private val successScene by lazy {
        successController.createScene(wrappedContext, sceneRoot)
    }
    private val emailScene by lazy {
        emailController.createScene(wrappedContext, sceneRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        showsDialog = false

        // The starting state is always the entry controller, bound before any transition has run.
        currentController = entryController
        currentController.bind(sceneRoot)
    }

    /**
     * Builds a title-less dialog with a transparent background, sized to fill the window. Its
     * content is an empty RelativeLayout, and key events go to onDialogKey.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return Dialog(activity!!, R.style.Theme_AppCompat_Dialog).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setContentView(RelativeLayout(activity).apply {
                layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT)
            })
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT)
            setOnKeyListener { di, i, event ->
                onDialogKey(di, i, event)
            }
        }
    }

    /**
     * Binding happens in onTransitionStart, when the email scene's views are already in sceneRoot,
     * so the controller's find calls resolve to them. The other listener callbacks do nothing. The
     * entry and success variants below differ only in which scene and controller they use.
     */
    fun transitionToEmailScene() {
        TransitionManager.go(emailScene, AutoTransition().apply {
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {}

                override fun onTransitionResume(transition: Transition?) {}

                override fun onTransitionPause(transition: Transition?) {}

                override fun onTransitionCancel(transition: Transition?) {}

                override fun onTransitionStart(transition: Transition?) {
                    currentController = emailController
                    currentController.bind(sceneRoot)
                }
            })
        })
    }

    fun transitionToEntryScene() {
        TransitionManager.go(entryScene, AutoTransition().apply {
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {}

                override fun onTransitionResume(transition: Transition?) {}

                override fun onTransitionPause(transition: Transition?) {}

                override fun onTransitionCancel(transition: Transition?) {}

                override fun onTransitionStart(transition: Transition?) {
                    currentController = entryController
                    currentController.bind(sceneRoot)
                }
            })
        })
    }

    fun transitionToSuccessScene() {
        TransitionManager.go(successScene, AutoTransition().apply {
            addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {}

                override fun onTransitionResume(transition: Transition?) {}

                override fun onTransitionPause(transition: Transition?) {}

                override fun onTransitionCancel(transition: Transition?) {}

                override fun onTransitionStart(transition: Transition?) {
                    currentController = successController
                    currentController.bind(sceneRoot)
                }
            })
        })
    }

    /**
     * Only the release of the back key reaches the controller; every other event returns false and
     * is handled normally. Example: pressing back gives ACTION_DOWN, which returns false, then
     * ACTION_UP, which returns currentController.onBackPressed(). Every controller here returns
     * true, consuming it.
     */
    fun onDialogKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_UP) {
            return false
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return currentController.onBackPressed()
        }

        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_regcode, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Declared inside the fragment, so only the fragment can build scenes. The layout comes from
     * each controller's getLayoutResId.
     */
    fun SceneViewController.createScene(context: Context, sceneRoot: ViewGroup) =
            Scene.getSceneForLayout(sceneRoot, this.getLayoutResId(), context)

    /**
     * bind runs each time a scene becomes current and gets the shared scene root, so
     * implementations must tolerate repeated calls.
     */
    interface SceneViewController {
        fun bind(container: ViewGroup)
        fun onBackPressed(): Boolean
        fun getLayoutResId(): Int
    }

    class EntrySceneViewController(private val dialogFragment: RegCodeDialogFragment) : SceneViewController {
        override fun getLayoutResId() = R.layout.dialog_regcode_scene_entry
        private var rootView: View? = null
        private fun findContinueButton() = rootView?.findViewById<Button>(R.id.regcode_continue_button)
        private fun findNewEmailLink() = rootView?.findViewById<TextView>(R.id.regcode_new_email_link)
        private fun findEntryInput() = rootView?.findViewById<BorderTextInput>(R.id.regcode_entry)

        /**
         * Removing the watcher before adding it keeps at most one registration when bind runs
         * again on the same input view. The final call syncs the button with text already present.
         */
        override fun bind(container: ViewGroup) {
            rootView = container
            findEntryInput()?.removeTextWatcher(textWatcher)
            findEntryInput()?.addTextWatcher(textWatcher)
            findContinueButton()?.setOnClickListener(::onContinueClicked)
            findNewEmailLink()?.setOnClickListener(::onNewEmailClicked)
            updateContinueButton()
        }

        /**
         * A missing input turns null into the string "null", whose length of 4 keeps the button
         * disabled. Example: "12345" has length 5 and stays disabled, while "123456" enables it.
         */
        fun updateContinueButton() {
            val text = findEntryInput()?.text.toString()
            findContinueButton()?.setEnabled(text.length == 6)
        }

        private var submitting : Boolean = false
        /**
         * Disables the continue button while a request is pending. Passing false re-enables it
         * without checking the text length.
         */
        fun setSubmitting(value: Boolean) {
            this.submitting = value
            findContinueButton()?.setEnabled(!value)
        }

        private val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateContinueButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }

        /**
         * Returns without a request if the input is not found. The reply's state decides the
         * outcome: true moves to the success scene, and false marks the input with an error text.
         */
        private fun onContinueClicked(view: View) {
            val regCode = findEntryInput()?.text?.toString() ?: return
            setSubmitting(true)
            Calls.validateRegCode(regCode, apiCallback {
                onSuccess { model, _ ->
                    Log.d("RegCodeDialog", "RegCode validation successful")

                    // model!! throws if the success callback delivers a null model.
                    if (model!!.state) {
                        dialogFragment.transitionToSuccessScene()
                    } else {
                        findEntryInput()?.state = BorderTextInput.State.Error
                        findEntryInput()?.errorText =
                                "Bitte überprüfe deine Eingabe und versuche es erneut."
                    }
                }

                // The button is re-enabled first. Error number 10007 shows no alert, while any
                // other number goes to Utils.errorAlert. A null model shows nothing.
                onDataError { _, model ->
                    Log.d("RegCodeDialog", "RegCode validation dataError ${model?.errorNumber}")
                    setSubmitting(false)

                    if (model != null) {
                        when (model.errorNumber) {
                            10007 -> {
                                // No alert for this error.
                            }
                            else -> Utils.errorAlert(model.errorNumber)
                        }
                    }
                }

                // Transport failures only log and re-enable the button. No alert is shown here,
                // unlike in the email scene.
                onError { _, _, _ ->
                    Log.d("RegCodeDialog", "RegCode validation error")
                    setSubmitting(false)
                }
            })
        }

        private fun onNewEmailClicked(view: View) {
            dialogFragment.transitionToEmailScene()
        }

        /**
         * Back closes the whole dialog from the entry scene and reports the key as consumed.
         */
        override fun onBackPressed(): Boolean {
            dialogFragment.dismiss()
            return true
        }
    }

    /**
     * Both the exit button and back dismiss the dialog, so this scene always ends it.
     */
    class SuccessSceneViewController(private val dialogFragment: RegCodeDialogFragment) : SceneViewController {
        override fun getLayoutResId() = R.layout.dialog_regcode_scene_success
        private var rootView: View? = null
        private fun findExitButton() = rootView?.findViewById<Button>(R.id.regcode_success_exit_button)

        override fun bind(container: ViewGroup) {
            rootView = container
            findExitButton()?.setOnClickListener(::onExitClicked)
        }

        private fun onExitClicked(view: View) {
            dialogFragment.dismiss()
        }

        override fun onBackPressed(): Boolean {
            dialogFragment.dismiss()
            return true
        }
    }

    class EmailSceneViewController(private val dialogFragment: RegCodeDialogFragment) : SceneViewController {
        override fun getLayoutResId() = R.layout.dialog_regcode_scene_email
        private var rootView: View? = null
        private fun findContinueButton() = rootView?.findViewById<Button>(R.id.regcode_email_continue_button)
        private fun findEmailInput() = rootView?.findViewById<BorderTextInput>(R.id.regcode_email_entry)
        private fun findSupportLink() = rootView?.findViewById<TextView>(R.id.regcode_email_support_link)

        /**
         * Follows the same bind pattern as the entry controller: one watcher, click handlers, and
         * a button refresh. It also fills the support link text.
         */
        override fun bind(container: ViewGroup) {
            rootView = container
            findEmailInput()?.removeTextWatcher(textWatcher)
            findEmailInput()?.addTextWatcher(textWatcher)
            findContinueButton()?.setOnClickListener(::onContinueClicked)
            // The resource string is used as a format pattern, with the support email address as
            // its argument.
            findSupportLink()?.let { supportLink ->
                supportLink.setText(
                        String.format(Util.strings.fromResources(R.string.regcode_email_support_link),
                                Util.strings.supportEmailAddress))
            }
            findSupportLink()?.setOnClickListener(::onSupportLinkClicked)
            updateContinueButton()
        }

        fun updateContinueButton() {
            val text = findEmailInput()?.text.toString()
            findContinueButton()?.setEnabled(Patterns.EMAIL_ADDRESS.matcher(text).matches())
        }

        private var submitting : Boolean = false
        fun setSubmitting(value: Boolean) {
            this.submitting = value
            findContinueButton()?.setEnabled(!value)
        }

        private val textWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                updateContinueButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }

        /**
         * Returns early if the input is missing. A true state clears the stored user data through
         * ProfileHandler and sends the user back to code entry. A false state marks the input with
         * an error.
         */
        private fun onContinueClicked(view: View) {
            val email = findEmailInput()?.text?.toString() ?: return
            setSubmitting(true)
            Calls.changeEmail(email, apiCallback {
                onSuccess { model, _ ->
                    if (model!!.state) {
                        ProfileHandler.getInstance().clearUserData()
                        dialogFragment.transitionToEntryScene()
                    } else {
                        findEmailInput()?.state = BorderTextInput.State.Error
                        findEmailInput()?.errorText =
                                "Bitte überprüfe deine Eingabe und versuche es erneut"
                    }
                }

                // Any data error that carries a model shows Utils.errorAlert for its number,
                // including 10007. The button is re-enabled afterwards.
                onDataError { _, model ->
                    Log.d("RegCodeDialog", "E-Mail change error")

                    if (model != null) {
                        when (model.errorNumber) {
                            10007 -> {
                                Utils.errorAlert(model.errorNumber)
                            }
                            else -> Utils.errorAlert(model.errorNumber)
                        }
                    }

                    setSubmitting(false)
                }

                // A transport failure shows the generic unknown-error alert, then re-enables the
                // button.
                onError { _, _, _ ->
                    Log.d("RegCodeDialog", "RegCode change error")
                    Utils.unknownErrorAlert()
                    setSubmitting(false)
                }
            })
        }

        /**
         * Does nothing if the fragment is detached. Otherwise it builds a send intent addressed to
         * the support address with a fixed subject. It starts the intent only if some activity can
         * handle it, and does nothing when none can.
         */
        private fun onSupportLinkClicked(view: View) {
            val activity = dialogFragment.activity ?: return
            with (Intent(Intent.ACTION_SEND)) {
                type = "*/*"
                putExtra(Intent.EXTRA_EMAIL, arrayOf(Util.strings.supportEmailAddress))
                putExtra(Intent.EXTRA_SUBJECT, Util.strings.regCodeEmailSubject)
                if (resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(this)
                }
            }
        }

        /**
         * Back from the email scene returns to code entry instead of closing the dialog.
         */
        override fun onBackPressed(): Boolean {
            dialogFragment.transitionToEntryScene()
            return true
        }
    }

    companion object {
        /**
         * Creates the fragment with no arguments; all of its state is built inside the fragment.
         */
        fun newInstance() = RegCodeDialogFragment()
    }
}
