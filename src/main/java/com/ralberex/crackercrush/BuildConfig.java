package com.ralberex.crackercrush;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
