package de.cb.bessermitfahren;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
