package com.symedex.bildkontakte;

public final class BuildConfig
{
    public static final Boolean DEBUG = Boolean.FALSE;
}
