package com.meldaria.freight.shipper;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
