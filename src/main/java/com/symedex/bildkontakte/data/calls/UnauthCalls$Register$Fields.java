/*
 * Turns a field name string into a constant. Every value except those of WEIGHT and UNKNOWN
 * appears as a registration[...] key sent by UnauthCalls.createProfile.
 */
package com.symedex.bildkontakte.data.calls;

public enum UnauthCalls$Register$Fields {
    USERNAME("nickname"),
    PASSWORD("password"),
    PASSWORD_REPEAT("passwordRepetition"),
    EMAIL("email"),
    WEIGHT("weight"),
    SIZE("size"),
    SMOKER("smoker"),
    POSTAL_CODE("postalCode"),
    UNKNOWN("");
    
    private String value;

    private UnauthCalls$Register$Fields(String value) {
        this.value = value;
    }

    /**
     * Works like the error lookup: ignores case, returns the first match, and gives UNKNOWN for
     * null or no match.
     */
    public static UnauthCalls$Register$Fields fromValue(String text) {
        if (text != null) {
            for (UnauthCalls$Register$Fields b : UnauthCalls$Register$Fields.values()) {
                if (text.equalsIgnoreCase(b.value)) {
                    return b;
                }
            }
        }
        return UNKNOWN;
    }
}
