package com.sb.inviter;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
