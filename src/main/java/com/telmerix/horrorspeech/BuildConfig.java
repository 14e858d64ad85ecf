package com.telmerix.horrorspeech;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
