package com.zenribex.almrp.config;

/**
 * Values kept in the configuration store.
 */
public final class SPConfigConstants {

    /** Log level: normal messages. */
    public static final int LOGLEVEL_NORMAL = 0;

    /** Log level: debug messages too. */
    public static final int LOGLEVEL_DEBUG = 1;

    private SPConfigConstants() { }
}
