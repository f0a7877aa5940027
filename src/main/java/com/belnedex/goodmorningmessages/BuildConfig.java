package com.belnedex.goodmorningmessages;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
