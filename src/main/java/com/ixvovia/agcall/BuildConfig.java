package com.ixvovia.agcall;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
