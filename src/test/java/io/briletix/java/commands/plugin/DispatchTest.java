/*
 * Runs the type search and the cache-clearing command through Equinox.run, and checks the matches
 * that come back and the lines written to the workspace log.
 */
package io.briletix.java.commands.plugin;

import static io.briletix.java.commands.plugin.Equinox.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DispatchTest {

	/**
	 * Joins the chosen member of every entry in "matches", each followed by a space.
	 */
	private static String names(JsonElement result, String member) {
		StringBuilder names = new StringBuilder();
		for (JsonElement match : result.getAsJsonObject().getAsJsonArray("matches")) {
			names.append(match.getAsJsonObject().get(member).getAsString()).append(' ');
		}
		return names.toString();
	}

	@Test
	void searchFindsSourceAndJreTypes() throws Exception {
		Equinox.sample();
		JsonElement person = run("briletix.search", "sample-app", "Perso");
		assertEquals("app.Person ", names(person, "fullname"));
		assertEquals("src/main/java/app/Person.java", person.getAsJsonObject().getAsJsonArray("matches").get(0)
				.getAsJsonObject().get("path").getAsString());
		assertTrue(names(run("briletix.search", "sample-app", "StringBuil"), "fullname").contains("java.lang.StringBuilder "));
		// A one-letter pattern matches more than 100 types, so the reply is cut to 100 matches
		// plus a 101st entry whose name is "...".
		JsonArray many = run("briletix.search", "sample-app", "S").getAsJsonObject().getAsJsonArray("matches");
		assertEquals(101, many.size());
		assertEquals("...", many.get(100).getAsJsonObject().get("name").getAsString());
	}

	@Test
	void activatorLogsToThePlatformLog() throws Exception {
		run("briletix.clearCache");
		// The plug-in's start message must appear in the platform log under .metadata/.log.
		assertTrue(Equinox.read(Equinox.WORKSPACE.resolve(".metadata/.log")).contains("Starting io.briletix.java.commands.plugin"));
	}
}
