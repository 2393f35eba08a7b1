package org.belledex.vaadin.dvirtual.xpra.info;

import java.io.Serializable;

/**
 * Holds the client version string as a constant; the class has no instance state.
 */
public final class ClientVersion implements Serializable {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -5270981271020814435L;

	/** The Constant VERSION. */
	public static final String VERSION = "1.0";
}
