package com.cyteto.coyoacan;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
