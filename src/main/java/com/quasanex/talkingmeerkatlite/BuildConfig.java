package com.quasanex.talkingmeerkatlite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
