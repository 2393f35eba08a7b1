/*
 * Lists the supported translation locales and resolves a language_COUNTRY string to one of them,
 * defaulting to US English.
 */
package org.belledex.vaadin.dvirtual.info;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public enum TranslationLocale {

	EN_US(new Locale("en", "US")),
	
	SL_SI(new Locale("sl", "SI"));

	public static final TranslationLocale DEFAULT_LOCALE = EN_US;

	private Locale locale;

	TranslationLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * E.g. "sl_SI" or "SL_si" gives SL_SI, since the Locale constructor normalises case. "de_DE",
	 * null or blank give EN_US, and any parts after the second are ignored.
	 */
	public final static TranslationLocale getTranslationLocale(String locale) {
		Locale l = DEFAULT_LOCALE.getLocale();
		if (StringUtils.isNotBlank(locale)) {
			String[] parts = StringUtils.split(locale, "_");
			// A value without a country, such as "en", keeps DEFAULT_LOCALE.
			if (parts.length > 1) {
				l = new Locale(parts[0], parts[1]);
			}
		}

		for (TranslationLocale translationLocale : TranslationLocale.values()) {
			if (translationLocale.getLocale().equals(l)) {
				return translationLocale;
			}
		}
		
		return DEFAULT_LOCALE;
	}

	public Locale getLocale() {
		return locale;
	}

}
