package io.briletix.i18n;

/**
 * The language the plug-in's messages are given in. This plug-in reads no message by it: the Cronapi
 * translations are read per language (CronapiCollector, CronapiManager).
 */
public class Messages {

	/** Sets the language, as "pt_BR" or "en". */
	public static void set(String language) {
	}
}
