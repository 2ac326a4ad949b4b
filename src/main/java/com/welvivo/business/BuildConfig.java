package com.welvivo.business;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
