package org.beltavex.soap.util.logging;

/**
 * Logging interface used by the whole tree; LogFactory hands out instances.
 */
public interface Log {
  /**
   * Six levels, lowest first. Each takes any object as the message and, in its second form, a
   * Throwable to log with it.
   */
  void trace(Object message);

  void trace(Object message, Throwable t);

  void debug(Object message);

  void debug(Object message, Throwable t);

  void info(Object message);

  void info(Object message, Throwable t);

  void warn(Object message);

  void warn(Object message, Throwable t);

  void error(Object message);

  void error(Object message, Throwable t);

  void fatal(Object message);

  void fatal(Object message, Throwable t);
}
