/*
 * Provides a compound text field: an EditText inside a bordered frame, with an icon and an error
 * line, configured from XML attributes. The constructor inflates the layout and reads every
 * attribute into nullable fields. onFinishInflate then applies them, and only the values that were
 * actually set override the layout's defaults. The state setter swaps the frame background, icon
 * and error-line visibility. The type setter switches the keyboard and masking. Drawables and
 * child views are resolved lazily, on first use.
 */
package com.symedex.bildkontakte.ui

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.text.InputType.TYPE_CLASS_NUMBER
import android.text.InputType.TYPE_CLASS_TEXT
import android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD
import android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
import android.text.InputType.TYPE_TEXT_VARIATION_NORMAL
import android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import de.velvetia.bildkontakte.R

class BorderTextInput @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * A background passed as an XML attribute wins; otherwise the bundled resource is used. The
     * lazy delegate is first read from the state setter, after init has assigned the attribute
     * field.
     */
    private val frameNormalBackground: Drawable by lazy {
        normalBackgroundDrawable
            ?: context.resources.getDrawable(
                R.drawable.bg_border_text_input
            )
    }

    private val frameErrorBackground: Drawable by lazy {
        errorBackgroundDrawable
            ?: context.resources.getDrawable(
            R.drawable.bg_border_text_input_error
        )
    }

    private val frameSuccessBackground: Drawable by lazy {
        successBackgroundDrawable
            ?: context.resources.getDrawable(
                R.drawable.bg_border_text_input_success
            )
    }

    private val errorIcon: Drawable by lazy {
        errorIconDrawable
            ?: context.resources.getDrawable(
            R.drawable.icon_error_bg
        )
    }

    private val successIcon: Drawable by lazy {
        successIconDrawable
            ?: context.resources.getDrawable(
            R.drawable.bg_border_text_input_success
        )
    }

    /**
     * These lookups only succeed after init has inflated the layout into this view, so the layout
     * must contain all four ids.
     */
    private val inputTextView: EditText by lazy {
        this.findViewById<EditText>(
            de.velvetia.bildkontakte.R.id.component_border_text_input_text
        )
    }
    private val errorTextView: TextView by lazy {
        this.findViewById<TextView>(
            de.velvetia.bildkontakte.R.id.component_border_text_input_error
        )
    }
    private val icon: ImageView by lazy {
        this.findViewById<ImageView>(
            de.velvetia.bildkontakte.R.id.component_border_text_input_icon
        )
    }
    private val frame: ConstraintLayout by lazy {
        this.findViewById<ConstraintLayout>(
            de.velvetia.bildkontakte.R.id.component_border_text_input_frame
        )
    }

    /**
     * Filled once in init from XML attributes; null means the attribute was absent and the
     * layout's own setting is kept.
     */
    private val initialType: Type?
    private val initialState: State?
    private val intAttribute: Int?
    private val initialText: String
    private val textSize: Int?
    private val textColor: Int?
    private val initialErrorText: String?
    private val errorTextSize: Int?
    private val errorTextColor: Int?
    private val errorIconDrawable: Drawable?
    private val successIconDrawable: Drawable?
    private val normalBackgroundDrawable: Drawable?
    private val errorBackgroundDrawable: Drawable?
    private val successBackgroundDrawable: Drawable?

    private fun TypedArray.getColorAttribute(index: Int): Int? {
        // hasValue separates "not set" from an explicit 0 or transparent color, so callers get
        // null only when the attribute is missing.
        return if (this.hasValue(index)) this.getColor(index, 0) else null
    }

    private fun TypedArray.getDimensionAttribute(index: Int): Int? {
        return if (this.hasValue(index)) this.getDimensionPixelSize(index, 0) else null
    }

    private fun TypedArray.getIntAttribute(index: Int): Int? {
        return if (this.hasValue(index)) this.getInt(index, 0) else null
    }

    private fun TypedArray.getStateAttribute(index: Int): State? {
        // The elvis return exits with null when the attribute is absent; a value outside the
        // enum's range makes fromInt throw from the constructor.
        return State.fromInt(this.getIntAttribute(index) ?: return null)
    }

    private fun TypedArray.getTypeAttribute(index: Int): Type? {
        return Type.fromInt(this.getIntAttribute(index) ?: return null)
    }

    init {
        // attachToRoot is true, so the layout's views become children of this LinearLayout, and
        // findViewById on this finds them.
        LayoutInflater.from(context).inflate(R.layout.component_border_text_input, this, true) // inflate view
        val styleableAttrs = context.obtainStyledAttributes(attrs, R.styleable.BorderTextInput)
        // Attribute indices within the BorderTextInput styleable
        initialState = styleableAttrs.getStateAttribute(8)
        initialType = styleableAttrs.getTypeAttribute(5)
        intAttribute = styleableAttrs.getIntAttribute(6)
        initialText = styleableAttrs.getString(11) ?: ""
        textSize = styleableAttrs.getDimensionAttribute(13)
        textColor = styleableAttrs.getColorAttribute(12)
        initialErrorText = styleableAttrs.getString(2)
        errorTextSize = styleableAttrs.getDimensionAttribute(4)
        errorTextColor = styleableAttrs.getColorAttribute(3)
        errorIconDrawable = styleableAttrs.getDrawable(1)
        successIconDrawable = styleableAttrs.getDrawable(10)
        normalBackgroundDrawable = styleableAttrs.getDrawable(7)
        errorBackgroundDrawable = styleableAttrs.getDrawable(0)
        successBackgroundDrawable = styleableAttrs.getDrawable(9)
        // All reads must come before recycle, since the TypedArray is returned to a pool and must
        // not be used afterwards.
        styleableAttrs.recycle() // done with attributes reader, clean up
    }

    /**
     * Android calls this only when the view is inflated from XML; a view built in code never runs
     * these initial assignments.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        // Assigning through the setter applies the background and visibilities even for Normal,
        // which the field's default value alone would not.
        state = initialState ?: State.Normal
        text = initialText

        // Set initial values
        if (textSize != null) {
            inputTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        }

        if (textColor != null) {
            inputTextView.setTextColor(textColor)
        }

        // With no error attribute the error line is set to empty text; whether it shows still
        // depends on state.
        this.errorText = initialErrorText ?: ""

        if (errorTextSize != null) {
            errorTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, errorTextSize.toFloat())
        }

        if (errorTextColor != null) {
            errorTextView.setTextColor(errorTextColor)
        }

        // Without the attribute, type is never assigned, so the EditText keeps the inputType from
        // the layout rather than Text.
        if (initialType != null) {
            this.type = initialType
        }
    }

    private val textWatchers = mutableListOf<TextWatcher>()

    /**
     * The listener is registered on the inner EditText, because this container has no text of its
     * own.
     */
    fun addTextWatcher(textWatcher: TextWatcher) {
        textWatchers.add(textWatcher)
        inputTextView.addTextChangedListener(textWatcher)
    }

    fun removeTextWatcher(textWatcher: TextWatcher) {
        inputTextView.removeTextChangedListener(textWatcher)
        textWatchers.remove(textWatcher)
    }

    enum class Type {
        Text,
        Password,
        NumberPassword,
        Email,
        Number;

        companion object {
            /**
             * Maps XML enum values 0 to 4 in declaration order; any other value throws
             * IllegalArgumentException.
             */
            fun fromInt(value: Int): Type {
                return when (value) {
                    0 -> Text
                    1 -> Password
                    2 -> NumberPassword
                    3 -> Email
                    4 -> Number
                    else -> throw IllegalArgumentException()
                }
            }
        }
    }

    enum class State {
        Normal,
        Error,
        Success;

        companion object {
            /**
             * 0 to 2 map in declaration order; any other value throws IllegalArgumentException.
             */
            fun fromInt(value: Int): State {
                return when (value) {
                    0 -> Normal
                    1 -> Error
                    2 -> Success
                    else -> throw IllegalArgumentException()
                }
            }
        }
    }

    var state = State.Normal
        set(newValue) {
            field = newValue

            // The error line is made INVISIBLE rather than GONE, so its space is kept and the
            // field does not shift when an error appears. The icon uses GONE in Normal because it
            // has no placeholder role.
            when (newValue) {
                State.Normal -> {
                    frame.background = frameNormalBackground
                    errorTextView.visibility = View.INVISIBLE
                    icon.visibility = View.GONE
                }
                State.Error -> {
                    frame.background = frameErrorBackground
                    errorTextView.visibility = View.VISIBLE
                    icon.setImageDrawable(errorIcon)
                    icon.visibility = View.VISIBLE
                }
                State.Success -> {
                    frame.background = frameSuccessBackground
                    errorTextView.visibility = View.INVISIBLE
                    icon.setImageDrawable(successIcon)
                    icon.visibility = View.VISIBLE
                }
            }
        }

    var type = Type.Text
        set(newValue) {
            field = newValue

            when (newValue) {
                Type.Text -> {
                    inputTextView.setInputType(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_NORMAL)
                }
                // Password types also set the masking transformation explicitly, alongside the
                // password input type.
                Type.Password -> {
                    inputTextView.setInputType(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_PASSWORD)
                    inputTextView.setTransformationMethod(PasswordTransformationMethod.getInstance())
                }
                Type.NumberPassword -> {
                    inputTextView.setInputType(TYPE_CLASS_NUMBER or TYPE_NUMBER_VARIATION_PASSWORD)
                    inputTextView.setTransformationMethod(PasswordTransformationMethod.getInstance())
                }
                Type.Email -> {
                    inputTextView.setInputType(TYPE_CLASS_TEXT or TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                }
                Type.Number -> {
                    inputTextView.setInputType(TYPE_CLASS_NUMBER)
                }
            }
        }

    /**
     * The value is a string resource id that the setter passes to setText(Int) on the error line.
     */
    var errorTextResource = 0
        set(newValue) {
            field = newValue

            errorTextView.setText(newValue)
        }


    /**
     * The getter returns the EditText's live text; the setter stores an editable buffer, and any
     * registered text watchers fire on it.
     */
    var text: CharSequence
        get() = inputTextView.getText()
        set(newValue) {
            inputTextView.setText(newValue, TextView.BufferType.EDITABLE)
        }

    /**
     * Setting this changes only the message; it becomes visible only when state is Error.
     */
    var errorText: CharSequence
        get() = errorTextView.text
        set(newValue) {
            errorTextView.setText(newValue)
        }
}
