/*
 * Gives each calling class an SLF4J logger named after itself, without the caller passing its
 * class.
 */
package org.belledex.vaadin.dvirtual.utils;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggerUtil implements Serializable {

	private static final long serialVersionUID = 2301880473626151829L;

	/**
	 * getCallerClass needs RETAIN_CLASS_REFERENCE, or it throws UnsupportedOperationException.
	 */
	private static final StackWalker STACK_WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

	private LoggerUtil() {}

	/**
	 * Logger named after the class that calls this method.
	 */
	public static final Logger getLogger() {
		return LoggerFactory.getLogger(STACK_WALKER.getCallerClass());
	}
}
