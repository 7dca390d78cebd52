package com.landevel.FunkySmugglers;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
