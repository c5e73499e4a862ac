/*
 * Builds styled text. Each styling helper joins its arguments into one SpannableStringBuilder and
 * covers the whole result with a single span. getCharSequenceOrDash puts a dash in place of null
 * or empty text.
 */
package com.symedex.bildkontakte.utils;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import de.keyboardsurfer.android.widget.crouton.TypefaceSpan;

public class StringUtils {


    /**
     * TextUtils.isEmpty treats null and zero-length text alike, so both give "-".
     */
    public static CharSequence getCharSequenceOrDash (CharSequence charSequence) {
        return TextUtils.isEmpty(charSequence)
                ? "-"
                : charSequence;
    }

    public static CharSequence bold(CharSequence... cs) {
        return apply(cs, new StyleSpan(Typeface.BOLD));
    }

    public static CharSequence italic(CharSequence... cs) {
        return apply(cs, new StyleSpan(Typeface.ITALIC));
    }

    public static CharSequence color(int color, CharSequence... cs) {
        return apply(cs, new ForegroundColorSpan(color));
    }

    public static CharSequence typeface(String ref, CharSequence... cs) {
        // ref fills the file name pattern, so "Bold" selects fonts/Roboto-Bold.ttf. The span is
        // built with the context from Utils.getContext().
        return apply(cs, new TypefaceSpan(Utils.getContext(), String.format("fonts/Roboto-%s.ttf", ref)));
    }

    /**
     * Spans are attached at zero length before the text is appended. closeTags then sets them over
     * the full length, so only that final range matters.
     */
    private static CharSequence apply(CharSequence[] text, Object...spans) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        openTags(ssb, spans);
        for (CharSequence cs : text) {
            ssb.append(cs);
        }
        closeTags(ssb, spans);
        return ssb;
    }

    //opens tags
    private static void openTags(Spannable ssb, Object[] spans) {
        for (Object span : spans) {
            ssb.setSpan(span, 0, 0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private static void closeTags(Spannable ssb, Object[] spans) {
        int len = ssb.length();
        for (Object span : spans) {
            if (len > 0) {
                // EXCLUSIVE_EXCLUSIVE keeps text appended to the result later from picking up the
                // style.
                ssb.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                // When every input is empty, no text is left to style, so the spans are removed
                // instead of being left at zero length.
                ssb.removeSpan(span);
            }
        }
    }

}
