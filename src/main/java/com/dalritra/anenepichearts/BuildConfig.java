package com.dalritra.anenepichearts;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
