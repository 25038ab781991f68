package com.zenribex.almrp;

/**
 * Where the configuration classes send their log messages.
 */
public interface ExternalLogger {

    void logError(String message);

    void logWarn(String message);

    void logDebug(String message);

    void logTrace(String message);
}
