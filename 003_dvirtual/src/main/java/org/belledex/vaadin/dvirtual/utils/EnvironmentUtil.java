package org.belledex.vaadin.dvirtual.utils;

import java.io.Serializable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class EnvironmentUtil implements Serializable {

	private static final long serialVersionUID = -4629480718930527145L;

	private static final String ENV_CONTEXT = "java:comp/env/";

	private EnvironmentUtil() {}

	/**
	 * Reads the environment entry (e.g. web.xml env-entry) with the given name, null where there is none.
	 */
	public static final String readStringEnvEntry(String name) {
		try {
			Object value = new InitialContext().lookup(ENV_CONTEXT + name);
			return value instanceof String ? (String) value : null;
		} catch (NamingException | RuntimeException exception) {
			return null;
		}
	}
}
