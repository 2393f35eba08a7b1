/*
 * Checks that each public static String constant of Translation, read by reflection, translates to
 * text other than the key itself in both English and Slovenian. It then spot-checks one key in
 * each language and the insertion of an argument into a Slovenian message.
 */
package org.belledex.vaadin.dvirtual.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.belledex.vaadin.dvirtual.info.TranslationLocale;
import org.junit.jupiter.api.Test;

/**
 * English and Slovenian texts (job V16): every key of Translation resolves in both languages.
 */
class TranslationProviderTest {

	@Test
	void everyKeyResolvesInBothLanguages() throws IllegalAccessException {
		final TranslationProvider english = new TranslationProvider();
		english.setTranslationLocale(TranslationLocale.EN_US);
		final TranslationProvider slovenian = new TranslationProvider();
		slovenian.setTranslationLocale(TranslationLocale.getTranslationLocale("sl_SI"));

		for (Field field : Translation.class.getFields()) {
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
				final String key = (String) field.get(null);
				// A translation equal to its key counts as missing, and the key itself becomes the
				// failure message.
				assertNotEquals(key, english.getTranslation(key), key);
				assertNotEquals(key, slovenian.getTranslation(key), key);
			}
		}
		assertEquals("Sign in", english.getTranslation("login.submit"));
		assertEquals("Prijava", slovenian.getTranslation("login.submit"));
		assertEquals("Odstranim strežnik local?", slovenian.getTranslation("server.remove", "local"));
	}
}
