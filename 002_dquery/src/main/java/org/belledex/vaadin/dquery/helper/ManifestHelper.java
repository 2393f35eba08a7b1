package org.belledex.vaadin.dquery.helper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Manifest;

import org.belledex.vaadin.dquery.DQuery;

/**
 * Reads the manifest that stands beside {@link DQuery}: the one of its jar, or of its classes folder.
 */
public class ManifestHelper {

	private static final String CLASS_FILE = DQuery.class.getName().replace('.', '/') + ".class";

	private ManifestHelper() {
	}

	/**
	 * @return the manifest, or null when none is found
	 */
	public static Manifest getManifest() {
		String classUrl = String.valueOf(DQuery.class.getClassLoader().getResource(CLASS_FILE));
		try (InputStream stream = new URL(classUrl.replace(CLASS_FILE, "META-INF/MANIFEST.MF")).openStream()) {
			return new Manifest(stream);
		} catch (IOException e) {
			return null;
		}
	}
}
