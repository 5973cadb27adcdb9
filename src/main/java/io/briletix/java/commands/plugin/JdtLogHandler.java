/*
 * Forwards java.util.logging records to the Eclipse platform log. Each record's level becomes a
 * status severity, and flush and close do nothing.
 */
package io.briletix.java.commands.plugin;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Hands the records of the "briletix" logger to the Eclipse platform log.
 */
public class JdtLogHandler extends Handler {

	@Override
	public void publish(LogRecord record) {
		// isLoggable applies this handler's level and filter.
		if (!isLoggable(record)) {
			return;
		}
		// SEVERE (1000) and above map to ERROR, WARNING (900) up to SEVERE map to WARNING, and
		// lower levels such as INFO (800) map to INFO.
		int severity = record.getLevel().intValue() >= Level.SEVERE.intValue() ? IStatus.ERROR
				: record.getLevel().intValue() >= Level.WARNING.intValue() ? IStatus.WARNING : IStatus.INFO;
		ILog.of(JdtLogHandler.class).log(new Status(severity, JdtLogHandler.class, record.getMessage(), record.getThrown()));
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
