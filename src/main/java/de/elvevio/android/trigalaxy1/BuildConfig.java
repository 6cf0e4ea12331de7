package de.elvevio.android.trigalaxy1;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
