package org.galnevo.chmreader;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
