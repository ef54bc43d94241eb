// Stand-in for the IntelliJ Platform's Logger: writes through java.util.logging.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

public final class Logger {
    private final java.util.logging.Logger log;

    private Logger(String name) {
        log = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getInstance(Class<?> c) {
        return new Logger(c.getName());
    }

    public static Logger getInstance(String name) {
        return new Logger(name);
    }

    public boolean isDebugEnabled() {
        return log.isLoggable(Level.FINE);
    }

    public boolean isTraceEnabled() {
        return log.isLoggable(Level.FINER);
    }

    public void trace(String m) {
        log.finer(m);
    }

    public void debug(String m) {
        log.fine(m);
    }

    public void debug(String m, Throwable t) {
        log.log(Level.FINE, m, t);
    }

    public void info(String m) {
        log.info(m);
    }

    public void info(String m, Throwable t) {
        log.log(Level.INFO, m, t);
    }

    public void warn(String m) {
        log.warning(m);
    }

    public void warn(Throwable t) {
        log.log(Level.WARNING, String.valueOf(t), t);
    }

    public void warn(String m, Throwable t) {
        log.log(Level.WARNING, m, t);
    }

    public void error(String m) {
        log.severe(m);
    }

    public void error(Throwable t) {
        log.log(Level.SEVERE, String.valueOf(t), t);
    }

    public void error(String m, Throwable t) {
        log.log(Level.SEVERE, m, t);
    }
}
