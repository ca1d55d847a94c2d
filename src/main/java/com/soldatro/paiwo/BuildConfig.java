package com.soldatro.paiwo;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
