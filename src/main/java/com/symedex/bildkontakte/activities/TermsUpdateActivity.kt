package com.symedex.bildkontakte.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import androidx.fragment.app.Fragment
import com.symedex.bildkontakte.utils.AbstractBuilder
import com.symedex.bildkontakte.utils.ExtraTypefaces
import com.symedex.bildkontakte.utils.TermsAcceptHandlerType
import com.symedex.bildkontakte.utils.acceptTermsUpdate
import com.symedex.bildkontakte.utils.applyTo
import com.symedex.bildkontakte.utils.toBundle
import de.velvetia.bildkontakte.R
import org.jetbrains.anko.alert
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import de.velvetia.bildkontakte.R as AppR

public class TermsUpdateActivity : Activity() {
    enum class Args {
        Optional,
        Title,
        DocumentUrl,
        CheckboxText,
        AcceptText,
        DeclineText,
        AcceptType
    }

    class Builder(private val packageContext: Context) :
            AbstractBuilder<Args, Intent>({ args ->
                Intent(packageContext, TermsUpdateActivity::class.java)
                        .apply { putExtras(args.toBundle(packageContext.packageName)) }
            }) {
        // AcceptText and DeclineText are not required; they fall back to default strings when the
        // extras are read.
        override fun validateArgs(args: Map<String, Any>) {
            requireArg(Args.Optional)
            requireArg(Args.Title)
            requireArg(Args.DocumentUrl)
            requireArg(Args.CheckboxText)
            requireArg(Args.AcceptType)
        }

        fun optional() = add(Args.Optional, true)
        fun title(title: Int) = add(Args.Title, title)
        fun documentUrl(url: Int) = add(Args.DocumentUrl, url)
        fun checkboxText(text: Int) = add(Args.CheckboxText, text)
        // The enum is stored by name so the extra stays a String; acceptTypeName reads it back as
        // one.
        fun acceptType(type: TermsAcceptHandlerType) = add(Args.AcceptType, type.name)
    }

    companion object {
        fun createIntent(packageContext: Context, build: Builder.() -> Unit): Intent =
                Builder(packageContext)
                        .apply(build)
                        .build()

        fun startForResult(from: Activity, requestCode: Int, build: Builder.() -> Unit) {
            from.startActivityForResult(createIntent(from, build), requestCode)
        }

        fun startForResultFromFragment(from: Fragment, requestCode: Int, build: Builder.() -> Unit) {
            // If the fragment has no context, nothing is started and no result will arrive.
            from.startActivityForResult(createIntent(from.context ?: return, build), requestCode)
        }
    }

    /**
     * Required extras are read lazily, so a missing or wrongly typed one throws
     * IndexOutOfBoundsException on first access, not when the intent is built. Keys carry the
     * package name prefix, the same prefix Builder passes to toBundle.
     */
    private val isOptional: Boolean by lazy {
        intent?.extras?.get("$packageName.${Args.Optional.name}") as? Boolean
                ?: throw IndexOutOfBoundsException()
    }
    private val title: Int by lazy {
        intent?.extras?.get("$packageName.${Args.Title.name}") as? Int
                ?: throw IndexOutOfBoundsException()
    }
    private val documentUrl: Int by lazy {
        intent?.extras?.get("$packageName.${Args.DocumentUrl.name}") as? Int
                ?: throw IndexOutOfBoundsException()
    }
    private val checkboxText: Int by lazy {
        intent?.extras?.get("$packageName.${Args.CheckboxText.name}") as? Int
                ?: throw IndexOutOfBoundsException()
    }
    private val acceptText: Int by lazy {
        intent?.extras?.get("$packageName.${Args.AcceptText.name}") as? Int
                ?: R.string.terms_update_accept_default
    }
    /**
     * The default depends on isOptional, so reading this also forces that required extra.
     */
    private val declineText: Int by lazy {
        intent?.extras?.get("$packageName.${Args.DeclineText.name}") as? Int
                ?: when (isOptional) {
                    true -> R.string.terms_update_optional_decline_default
                    false -> R.string.terms_update_decline_default
                }
    }
    private val acceptTypeName: String by lazy {
        intent?.extras?.get("$packageName.${Args.AcceptType.name}") as? String
                ?: throw IndexOutOfBoundsException()
    }
    /**
     * Builder stores type.name, so valueOf round-trips; any other string throws
     * IllegalArgumentException on first use in onAccept.
     */
    private val acceptHandler: TermsAcceptHandlerType by lazy { TermsAcceptHandlerType.valueOf(acceptTypeName) }

    private fun openAccountDeletionLink() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.settings_account_delete_link))))
        } catch (e: ActivityNotFoundException) {
            // Without a browser the link and the support number are shown as plain text instead,
            // so the user can still reach them.
            val text = getString(R.string.terms_update_no_browser_alert_text,
                    getString(R.string.settings_account_delete_link),
                    getString(R.string.bk_support_tel_plain))
            val title = getString(R.string.terms_update_no_browser_alert_title)
            alert(text, title) {
                positiveButton(android.R.string.ok) {}
            }.show()
        }
    }

    fun disableButtons() {
        findViewById<Button>(AppR.id.termsAcceptButton).isEnabled = false
        findViewById<Button>(AppR.id.termsDeclineButton).isEnabled = false
    }

    fun onAccept(view: View) {
        // Both buttons are disabled before the request starts, so further taps cannot send a
        // second acceptance while it is pending.
        disableButtons()
        acceptTermsUpdate(acceptHandler) {
            onSuccess { _, _ ->
                setResult(1)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_update)

        ExtraTypefaces.robotoLight.applyTo(findViewById<CheckBox>(AppR.id.termsAcceptCheckbox))
        ExtraTypefaces.robotoMedium.applyTo(
                arrayOf<Any>(findViewById<Button>(AppR.id.termsAcceptButton), findViewById<Button>(AppR.id.termsDeclineButton)))

        actionBar?.setTitle(title)

        findViewById<WebView>(AppR.id.termsWebView).apply {
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadUrl(getString(documentUrl))
        }
        findViewById<CheckBox>(AppR.id.termsAcceptCheckbox).text = getString(checkboxText)
        findViewById<Button>(AppR.id.termsAcceptButton).text = getString(acceptText)
        findViewById<Button>(AppR.id.termsDeclineButton).text = getString(declineText)
        // Accept is enabled only while the box is checked; its state before the first change comes
        // from the layout.
        findViewById<CheckBox>(AppR.id.termsAcceptCheckbox)
                .onCheckedChange { _, isChecked ->
                    findViewById<Button>(AppR.id.termsAcceptButton).isEnabled = isChecked
                }
        findViewById<Button>(AppR.id.termsAcceptButton).setOnClickListener(this::onAccept)
        findViewById<Button>(AppR.id.termsDeclineButton).setOnClickListener(this::onDecline)
    }

    /**
     * Back does nothing, so the user must accept or decline.
     */
    override fun onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    fun onDecline(view: View) {
        when (isOptional) {
            true -> {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            false -> {
                // A mandatory decline never finishes the screen; with back disabled, accepting is
                // the only way to close it here.
                openAccountDeletionLink()
            }
        }
    }
}
