package com.symedex.bildkontakte.utils;

import android.graphics.Bitmap;

import java.util.regex.Pattern;

/**
 * App-wide constants.
 */
public final class Constants {

    /**
     * Google Analytics property ids; BildkontakteApp creates one tracker per id, in this order, and
     * sends every legacy event and screen view to each. Placeholder in the property id form
     * "UA-account-property": put the real ids here.
     */
    public static final String[] ANALYTICS_ACCOUNT_IDS = { "UA-00000000-1" };

    /**
     * A conversation id is "<ownerUserId>-<partnerUserId>", both numeric user ids, e.g. "12-34"
     * (Calls.sendMessageToPartner builds them so, MessagingHandler splits them at the "-").
     */
    public static final Pattern VALID_CONVERSATION_ID_PATTERN = Pattern.compile("^\\d+-\\d+$");

    /**
     * Format of the pictures the app writes for upload; the files are named IMG_….jpg
     * (Utils.getOutputMediaFile).
     */
    public static final Bitmap.CompressFormat IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
}
