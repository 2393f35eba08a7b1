/*
 * Lists the keyboard layouts a user can pick, each pairing a display name with a short lowercase
 * layout code. getKeyboardLayout turns a code back into a constant by comparing it, ignoring case,
 * with the code of every constant. When nothing matches it falls back to the US layout, so it
 * never returns null.
 */
package org.belledex.vaadin.dvirtual.info;

import org.apache.commons.lang3.StringUtils;

public enum KeyboardLayout {

	AF("Afghani", "af"),

	AL("Albanian", "al"),

	AM("Armenian", "am"),

	ARA("Arabic", "ara"),

	AT("German (Austria)", "at"),

	AU("English (Australian)", "au"),

	AZ("Azerbaijani", "az"),

	BA("Bosnian", "ba"),

	BD("Bangla", "bd"),

	BE("Belgian", "be"),

	BG("Bulgarian", "bg"),

	BR("Portuguese (Brazil)", "br"),

	BRAI("Braille", "brai"),

	BT("Dzongkha", "bt"),

	BW("Tswana", "bw"),

	BY("Belarusian", "by"),

	CA("French (Canada)", "ca"),

	CD("French (Democratic Republic of the Congo)", "cd"),

	CH("German (Switzerland)", "ch"),

	CM("English (Cameroon)", "cm"),

	CN("Chinese", "cn"),

	CZ("Czech", "cz"),

	DE("German", "de"),

	DK("Danish", "dk"),

	DZ("Berber (Algeria, Latin)", "dz"),

	EE("Estonian", "ee"),

	EPO("Esperanto", "epo"),

	ES("Spanish", "es"),

	ET("Amharic", "et"),

	FI("Finnish", "fi"),

	FO("Faroese", "fo"),

	FR("French", "fr"),

	GB("English (UK)", "gb"),

	GE("Georgian", "ge"),

	GH("English (Ghana)", "gh"),

	GN("French (Guinea)", "gn"),

	GR("Greek", "gr"),

	HR("Croatian", "hr"),

	HU("Hungarian", "hu"),

	ID("Indonesian (Arab Melayu, phonetic)", "id"),

	IE("Irish", "ie"),

	IL("Hebrew", "il"),

	IN("Indian", "in"),

	IQ("Iraqi", "iq"),

	IR("Persian", "ir"),

	IS("Icelandic", "is"),

	IT("Italian", "it"),

	JP("Japanese", "jp"),

	JV("Indonesian (Javanese)", "jv"),

	KE("Swahili (Kenya)", "ke"),

	KG("Kyrgyz", "kg"),

	KH("Khmer (Cambodia)", "kh"),

	KR("Korean", "kr"),

	KZ("Kazakh", "kz"),

	LA("Lao", "la"),

	LATAM("Spanish (Latin American)", "latam"),

	LK("Sinhala (phonetic)", "lk"),

	LT("Lithuanian", "lt"),

	LV("Latvian", "lv"),

	MA("Arabic (Morocco)", "ma"),

	MAO("Maori", "mao"),

	MD("Moldavian", "md"),

	ME("Montenegrin", "me"),

	MK("Macedonian", "mk"),

	ML("Bambara", "ml"),

	MM("Burmese", "mm"),

	MN("Mongolian", "mn"),

	MT("Maltese", "mt"),

	MV("Dhivehi", "mv"),

	MY("Malay (Jawi, Arabic Keyboard)", "my"),

	/**
	 * Unlike the other codes, this one holds a slash-separated prefix, so a lookup must pass the
	 * whole string nec_vndr/jp to match it.
	 */
	NEC_VNDR_JP("Japanese (PC-98)", "nec_vndr/jp"),

	NG("English (Nigeria)", "ng"),

	NL("Dutch", "nl"),

	NO("Norwegian", "no"),

	NP("Nepali", "np"),

	PH("Filipino", "ph"),

	PK("Urdu (Pakistan)", "pk"),

	PL("Polish", "pl"),

	PT("Portuguese", "pt"),

	RO("Romanian", "ro"),

	RS("Serbian", "rs"),

	RU("Russian", "ru"),

	SE("Swedish", "se"),

	SI("Slovenian", "si"),

	SK("Slovak", "sk"),

	SN("Wolof", "sn"),

	SY("Arabic (Syria)", "sy"),

	TG("French (Togo)", "tg"),

	TH("Thai", "th"),

	TJ("Tajik", "tj"),

	TM("Turkmen", "tm"),

	TR("Turkish", "tr"),

	TW("Taiwanese", "tw"),

	TZ("Swahili (Tanzania)", "tz"),

	UA("Ukrainian", "ua"),

	US("English (US)", "us"),

	UZ("Uzbek", "uz"),

	VN("Vietnamese", "vn"),

	ZA("English (South Africa)", "za");

	/**
	 * Returned by getKeyboardLayout for a null, blank or unknown code.
	 */
	public final static KeyboardLayout DEFAULT_LAYOUT = KeyboardLayout.US;

	/**
	 * Human-readable name, e.g. German (Switzerland) for CH; the lookup never compares it.
	 */
	private String layout;

	/**
	 * Code matched by getKeyboardLayout; no two constants share one, so at most one can match.
	 */
	private String layoutCode;

	KeyboardLayout(String layout, String layoutCode) {
		this.layout = layout;
		this.layoutCode = layoutCode;
	}

	/**
	 * Scans values() in declaration order on each call. E.g. "DE" and "de" both yield DE through
	 * equalsIgnoreCase, while null yields US because no constant's code is null, and "xx" also
	 * yields US.
	 */
	public final static KeyboardLayout getKeyboardLayout(String layoutCode) {
		for (KeyboardLayout keyboardLayout : KeyboardLayout.values()) {
			if (StringUtils.equalsIgnoreCase(keyboardLayout.getLayoutCode(), layoutCode)) {
				return keyboardLayout;
			}
		}
		return DEFAULT_LAYOUT;
	}

	public String getLayout() {
		return layout;
	}

	public String getLayoutCode() {
		return layoutCode;
	}

}
