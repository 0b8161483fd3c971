/*
 * Adapts the Log interface to java.util.logging. getLog wraps the JDK logger of that name in a new
 * adapter. Each method maps to a JDK level: trace to FINEST, debug to FINE, info to INFO, warn to
 * WARNING, and both error and fatal to SEVERE.
 */
package org.beltavex.soap.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates Log instances that hand on to java.util.logging.
 */
public class LogFactory {

  public static Log getLog(String name) {
    return new JdkLog(Logger.getLogger(name));
  }

  private static class JdkLog implements Log {
    private final Logger logger;

    JdkLog(Logger logger) {
      this.logger = logger;
    }

    private void log(Level level, Object message, Throwable t) {
      // Returning early when the level is off skips building the message text.
      if (!logger.isLoggable(level))
        return;
      // A Throwable passed as the only argument also becomes the logged cause, so log.error(e)
      // keeps its stack trace.
      if (t == null && message instanceof Throwable)
        t = (Throwable) message;
      logger.log(level, String.valueOf(message), t);
    }

    public void trace(Object message) { log(Level.FINEST, message, null); }
    public void trace(Object message, Throwable t) { log(Level.FINEST, message, t); }
    public void debug(Object message) { log(Level.FINE, message, null); }
    public void debug(Object message, Throwable t) { log(Level.FINE, message, t); }
    public void info(Object message) { log(Level.INFO, message, null); }
    public void info(Object message, Throwable t) { log(Level.INFO, message, t); }
    public void warn(Object message) { log(Level.WARNING, message, null); }
    public void warn(Object message, Throwable t) { log(Level.WARNING, message, t); }
    public void error(Object message) { log(Level.SEVERE, message, null); }
    public void error(Object message, Throwable t) { log(Level.SEVERE, message, t); }
    public void fatal(Object message) { log(Level.SEVERE, message, null); }
    public void fatal(Object message, Throwable t) { log(Level.SEVERE, message, t); }
  }
}
