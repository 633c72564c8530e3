/*
 * Static logging helpers that write fixed status messages and formatted warnings to the
 * java.util.logging logger named "dragonsdk".
 */
package com.britefen.finerkit;

import java.util.logging.Logger;

public class Finer {
    private final static Logger LOG = Logger.getLogger("dragonsdk");

    public static void success() {
        LOG.info("You succeed, now Dragon is released.");
    }

    public static void inactive() {
        LOG.info("You succeed, but Dragon have to sleep as customer does not want to be disturbed.");
    }

    public static void fail() {
        LOG.info("Your Dragon does not feel good, please contact developer.");
    }

    public static void warn(String pattern, Object... args) {
        // String.format runs before delegating, e.g. warn("%d left", 3) logs "3 left" at WARNING
        // level.
        warn(String.format(pattern, args));
    }

    public static void warn(String message) {
        LOG.warning(message);
    }
}
