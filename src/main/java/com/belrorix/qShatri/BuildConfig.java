package com.belrorix.qShatri;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
