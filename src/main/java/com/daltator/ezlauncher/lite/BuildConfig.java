package com.daltator.ezlauncher.lite;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
