package com.galdarix.internet.conditioner.v2;

public final class BuildConfig {

    public static final boolean DEBUG = true;
}
