package com.mitarel.mrani;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
