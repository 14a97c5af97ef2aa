package com.elrotec.android.bell365hybrid;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
