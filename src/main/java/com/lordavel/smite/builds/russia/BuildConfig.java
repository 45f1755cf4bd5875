package com.lordavel.smite.builds.russia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
