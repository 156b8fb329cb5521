// Stand-in for the host platform: the platform's logger, over java.util.logging.
package org.jkiss.dbeaver;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    private Log(String name) {
        logger = Logger.getLogger(name);
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }

    public void debug(Object message) {
        logger.fine(String.valueOf(message));
    }

    public void debug(Object message, Throwable e) {
        log(Level.FINE, message, e);
    }

    public void info(Object message) {
        logger.info(String.valueOf(message));
    }

    public void warn(Object message) {
        log(Level.WARNING, message, null);
    }

    public void error(Object message) {
        log(Level.SEVERE, message, null);
    }

    public void error(Object message, Throwable e) {
        log(Level.SEVERE, message, e);
    }

    private void log(Level level, Object message, Throwable e) {
        if (message instanceof Throwable t && e == null) {
            logger.log(level, t.getMessage(), t);
        } else {
            logger.log(level, String.valueOf(message), e);
        }
    }
}
