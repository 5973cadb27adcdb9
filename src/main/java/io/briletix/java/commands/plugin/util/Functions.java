/*
 * Small static helpers: a lenient text-to-boolean parser, a reader that loads a whole file into a
 * byte array, and a helper that lowercases a string's first letter.
 */
package io.briletix.java.commands.plugin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.logging.Logger;

public class Functions {
	private static Logger logger = Logger.getLogger("briletix");

	public static boolean stringToBoolean(String paramStr) {
		if (paramStr == null)
			return false;
		else {
			// Surrounding spaces are trimmed and only the listed words count as true, ignoring
			// case, so " Yes " gives true while "0" or any unknown text gives false.
			String str = paramStr.trim();
			if (str.equals("1") || str.equalsIgnoreCase("S") || str.equalsIgnoreCase("V") || str.equalsIgnoreCase("T")
					|| str.equalsIgnoreCase("Y") || str.equalsIgnoreCase("true") || str.equalsIgnoreCase("verdade")
					|| str.equalsIgnoreCase("verdadeiro") || str.equalsIgnoreCase("yes") || str.equalsIgnoreCase("sim")
					|| str.equalsIgnoreCase("on"))
				return true;
			else
				return false;
		}
	}

	public static byte[] getBytesFromFile(String filename) throws Exception {
		File file = new File(filename);
		try (InputStream is = new FileInputStream(file)) {

			// Get the size of the file
			long length = file.length();

			// Create the byte array to hold the data
			byte[] bytes = new byte[(int) length];

			// Read in the bytes
			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked for, so the loop continues until the array is
			// full or the stream ends with -1.
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}

			// Ensure all the bytes have been read in
			if (offset < bytes.length) {
				throw new Exception("Could not read file " + filename);
			}

			return bytes;
		}
	}

	public static String firstToLower(final String text) {
		// "Name" becomes "name" and "AB" becomes "aB"; a one-character or empty string is
		// lowercased whole. text must not be null.
		if (text.length() >= 2) {
			return text.substring(0, 1).toLowerCase() + text.substring(1);
		}
		return text.toLowerCase();
	}
}
