/*
 * Turns an error string into one of these constants. Most values are suffixes starting with an
 * underscore, but NOT_ENOUGH_COINS holds a whole phrase.
 */
package com.symedex.bildkontakte.data.calls;

public enum UnauthCalls$Register$Error {
    NOT_AVAILABLE("_not_available"),
    FORBIDDEN("_forbidden"),
    TOO_SHORT("_too_short"),
    TOO_LONG("_too_long"),
    INVALID("_invalid"),
    EQUAL_NICKNAME("_equal_nickname"),
    ALREADY_TAKEN("_already_taken"),
    NOT_ENOUGH_COINS("Not enough points"),
    BLOCKED("_blocked"),
    UNKNOWN("");
    
    private String value;

    private UnauthCalls$Register$Error(String value) {
        this.value = value;
    }

    /**
     * Compares each value ignoring case, so "_TOO_SHORT" still gives TOO_SHORT. A null or an
     * unmatched text yields UNKNOWN.
     */
    public static UnauthCalls$Register$Error fromValue(String text) {
        if (text != null) {
            for (UnauthCalls$Register$Error b : UnauthCalls$Register$Error.values()) {
                if (text.equalsIgnoreCase(b.value)) {
                    return b;
                }
            }
        }
        return UNKNOWN;
    }
}
