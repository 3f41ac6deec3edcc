package com.garritia.qqxhb;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
