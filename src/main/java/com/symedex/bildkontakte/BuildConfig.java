package com.symedex.bildkontakte;

public final class BuildConfig
{
    public static final Boolean DEBUG = Boolean.FALSE;
    /** Also log successful API calls remotely (LoggingCallbackDecorator), not only failed ones. */
    public static final boolean LOG_SUCCESSFUL_CALLS = false;
}
