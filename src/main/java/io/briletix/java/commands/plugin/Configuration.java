/*
 * Holds the logger name that BrileTixCommandPlugin uses for its logger.
 */
package io.briletix.java.commands.plugin;

public class Configuration {
  public static final String LOGGER_NAME = "briletix";
}
