/*
 * Turns message keys into text for Vaadin's I18NProvider, offering two locales and filling in
 * optional format parameters. The three-argument getTranslation takes the locale directly. The
 * two-argument form reads translationLocale, so setTranslationLocale must be called first.
 */
package org.belledex.vaadin.dvirtual.i18n;

import com.vaadin.flow.i18n.I18NProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.ResourceBundle;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.belledex.vaadin.dvirtual.info.TranslationLocale;
import org.belledex.vaadin.dvirtual.utils.LoggerUtil;
import org.slf4j.Logger;

/**
 * Provides translations from the translation resource bundles, falling back
 * to the default locale and finally to the key itself.
 */
public class TranslationProvider implements I18NProvider {

    private static final long serialVersionUID = 6418059937392578502L;

    private static final Logger LOGGER = LoggerUtil.getLogger();

    public static final TranslationLocale DEFAULT_TRANSLATION_LOCALE = TranslationLocale.DEFAULT_LOCALE;

    private static final String BUNDLE_PREFIX = "org.belledex.vaadin.dvirtual.i18n.translations.translation";

    private static final String ERROR_MISSING_RESOURCE = "Missing resource for %s";
    private static final String ERROR_NULL_VALUE = "Got language request for key with null/empty value!";

    /**
     * The returned list cannot be modified and holds exactly en-US and sl-SI.
     */
    private List<Locale> locales = Collections.unmodifiableList(
            Arrays.asList(TranslationLocale.EN_US.getLocale(), TranslationLocale.SL_SI.getLocale()));

    /**
     * This field stays null until setTranslationLocale runs, and getTranslation(key, params)
     * dereferences it.
     */
    private TranslationLocale translationLocale = null;

    @Override
    public List<Locale> getProvidedLocales() {
        return locales;
    }

    @Override
    public String getTranslation(String key, Locale locale, Object... params) {

        // A null, empty or whitespace key returns "" straight away, whereas a missing key returns
        // the key itself.
        if (StringUtils.isBlank(key)) {
            LOGGER.info(ERROR_NULL_VALUE);
            return "";
        }

        String value = "";

        ResourceBundle bundle = null;

        try {
            // A null locale makes getBundle throw NullPointerException, which is caught so that
            // the default locale is tried next.
            bundle = ResourceBundle.getBundle(BUNDLE_PREFIX, locale);
            value = bundle.getString(key);
        } catch (MissingResourceException | NullPointerException exception) {
            LOGGER.error(String.format(ERROR_MISSING_RESOURCE, key));
        }

        // This second lookup runs when the first lookup failed or found a blank value, for example
        // when a key has no sl-SI entry.
        if (StringUtils.isBlank(value)) {
            try {
                bundle = ResourceBundle.getBundle(BUNDLE_PREFIX, DEFAULT_TRANSLATION_LOCALE.getLocale());
                value = bundle.getString(key);
            } catch (MissingResourceException | NullPointerException exception) {
                LOGGER.error(String.format(ERROR_MISSING_RESOURCE, key));
            }
        }

        // Without params the value is returned unformatted, so literal % signs pass through; with
        // params, "Missing %s" and "x" give "Missing x".
        if (StringUtils.isNotBlank(value) && ArrayUtils.isNotEmpty(params)) {
            value = String.format(value, params);
        }

        // If both lookups came back blank, the caller gets the key, for example "button.save".
        return StringUtils.defaultIfBlank(value, key);
    }

    public TranslationLocale getTranslationLocale() {
        return translationLocale;
    }

    public void setTranslationLocale(TranslationLocale translationLocale) {
        // A null argument stores the default locale, so the field is never null after this method
        // has run.
        this.translationLocale = Objects.requireNonNullElse(translationLocale, DEFAULT_TRANSLATION_LOCALE);
    }

    public String getTranslation(String key, Object... params) {
        return getTranslation(key, getTranslationLocale().getLocale(), params);
    }

}
