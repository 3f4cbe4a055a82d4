/*
 * Logs a throwable at WARNING with its message and stack trace, through a java.util.logging logger
 * named after this class.
 */
package br.com.pelveria.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogUtils {

    private static final Logger LOGGER = Logger.getLogger(LogUtils.class.getName());

    private LogUtils() {
        super();
    }

    public static void generate(Throwable throwable) {
        LOGGER.log(Level.WARNING, throwable.getMessage(), throwable);
    }
}
