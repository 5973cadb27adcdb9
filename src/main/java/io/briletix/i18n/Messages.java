package io.briletix.i18n;

import java.util.Locale;

/**
 * The language the plug-in's messages are given in.
 */
public class Messages {

	private static Locale locale = Locale.getDefault();

	/** Sets the language, as "pt_BR" or "en". */
	public static void set(String language) {
		locale = Locale.forLanguageTag(language.replace('_', '-'));
	}
}
