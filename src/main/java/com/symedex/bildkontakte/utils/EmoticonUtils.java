/*
 * Turns typed smileys into emoji. A static table maps each code to an emoji string, and one regex
 * built from all codes finds them where they stand as words. replaceEmoticons then copies the text
 * piece by piece into a SpannableStringBuilder, optionally enlarging each emoji with a span.
 * setText is the entry point for views.
 */
package com.symedex.bildkontakte.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows message texts with their typed smileys (":-)", ";)", ":D", "<3" …) as emoji.
 */
public class EmoticonUtils {

    /** Size of the emoji relative to the text when they are shown large (message bubbles). */
    private static final float LARGE_EMOTICON_SCALE = 1.4f;

    /**
     * Insertion-ordered, so the regex alternatives appear in the order listed below.
     */
    private static final Map<String, String> EMOTICONS = new LinkedHashMap<>();

    static {
        EMOTICONS.put(":-)", "\uD83D\uDE42");
        EMOTICONS.put(":)", "\uD83D\uDE42");
        EMOTICONS.put(";-)", "\uD83D\uDE09");
        EMOTICONS.put(";)", "\uD83D\uDE09");
        EMOTICONS.put(":-D", "\uD83D\uDE03");
        EMOTICONS.put(":D", "\uD83D\uDE03");
        EMOTICONS.put(":-(", "\uD83D\uDE41");
        EMOTICONS.put(":(", "\uD83D\uDE41");
        EMOTICONS.put(":-P", "\uD83D\uDE1B");
        EMOTICONS.put(":P", "\uD83D\uDE1B");
        EMOTICONS.put(":-p", "\uD83D\uDE1B");
        EMOTICONS.put(":p", "\uD83D\uDE1B");
        EMOTICONS.put(":-O", "\uD83D\uDE2E");
        EMOTICONS.put(":O", "\uD83D\uDE2E");
        EMOTICONS.put(":-o", "\uD83D\uDE2E");
        EMOTICONS.put(":o", "\uD83D\uDE2E");
        EMOTICONS.put(":-*", "\uD83D\uDE18");
        EMOTICONS.put(":*", "\uD83D\uDE18");
        EMOTICONS.put("<3", "\u2764\uFE0F");
    }

    /**
     * A smiley counts only as a word of its own: at the start or after white space, and at the
     * end, before white space or before punctuation — so "http://x.de/:D" or "2:30" stay as they
     * are.
     */
    private static final Pattern EMOTICON_PATTERN = buildPattern();

    /**
     * Must run after the static block has filled EMOTICONS; the field using it is declared below
     * that block, and with an empty map the pattern would hold only an empty group.
     */
    private static Pattern buildPattern() {
        StringBuilder alternatives = new StringBuilder();
        for (String code : EMOTICONS.keySet()) {
            if (alternatives.length() > 0) {
                alternatives.append('|');
            }
            // Quoting makes ( ) * and | in the codes literal instead of regex syntax.
            alternatives.append(Pattern.quote(code));
        }
        return Pattern.compile("(?<=^|\\s)(" + alternatives + ")(?=$|\\s|[.,!?])");
    }

    /**
     * Sets the text on the view with its smileys replaced by emoji; with largeEmoticons (message
     * bubbles) the emoji are drawn somewhat bigger than the text, otherwise (one-line previews) at
     * text size.
     */
    public static void setText(TextView view, String text, boolean largeEmoticons) {
        view.setText(replaceEmoticons(text, largeEmoticons));
    }

    static CharSequence replaceEmoticons(String text, boolean largeEmoticons) {
        if (text == null) {
            return null;
        }
        SpannableStringBuilder result = new SpannableStringBuilder();
        Matcher matcher = EMOTICON_PATTERN.matcher(text);
        int last = 0;
        // E.g. "ok :) bye" becomes "ok ", the emoji, " bye"; ":):)" stays, because neither code
        // has a boundary on both sides.
        while (matcher.find()) {
            result.append(text, last, matcher.start());
            int start = result.length();
            // group(1) is always one of the map keys, so the lookup finds an emoji.
            result.append(EMOTICONS.get(matcher.group(1)));
            if (largeEmoticons) {
                // Exclusive on both ends, so text appended after the emoji does not grow the span.
                result.setSpan(new RelativeSizeSpan(LARGE_EMOTICON_SCALE), start, result.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            last = matcher.end();
        }
        // Copies the tail after the last match, or the whole text when nothing matched.
        result.append(text, last, text.length());
        return result;
    }
}
