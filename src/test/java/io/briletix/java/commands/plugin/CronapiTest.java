/*
 * Checks the Cronapi commands against a fresh copy of the sample project. Each test runs a command
 * through Equinox.run and compares the names, fields or JSON it returns with fixed strings.
 * resolve builds the project-info map that the resolve commands take and keeps only the "elems"
 * array. names joins function names so that a whole list is compared in one assertion, in the
 * order the command returns them.
 */
package io.briletix.java.commands.plugin;

import static io.briletix.java.commands.plugin.Equinox.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CronapiTest {

	/**
	 * Sends the folder as absolutePath with projectType "W", along with the project id
	 * "sample-app", locale "en_US", the code type and an empty list as the last argument.
	 */
	private static JsonArray resolve(String command, Path project, String codeType) throws Exception {
		Map<String, Object> info = new HashMap<>();
		info.put("absolutePath", project.toString());
		info.put("projectType", "W");
		return run(command, info, "sample-app", "en_US", codeType, Collections.emptyList()).getAsJsonObject().getAsJsonArray("elems");
	}

	private static String names(JsonArray functions) {
		StringBuilder names = new StringBuilder();
		for (JsonElement function : functions) {
			// Each name is followed by a space, so functions a and b give "a b ", and every
			// expected list ends with a space.
			names.append(function.getAsJsonObject().get("name").getAsString()).append(' ');
		}
		return names.toString();
	}

	@Test
	void javaFunctionsWithMultilayerJavascript() throws Exception {
		JsonArray functions = resolve("briletix.resolveCronapi", Equinox.sample(), "java");
		// Text.hidden (type internal) and Text.vibrate (platform "M") must be absent, while the
		// JavaScript function cronapi.text.both is expected in the Java list as well.
		assertEquals("app.functions.Text.upper app.functions.Text.log cronapi.text.both ", names(functions));
		JsonObject upper = functions.get(0).getAsJsonObject();
		// The {{...}} keys of Text.java are expected back translated, as "Text functions" and
		// "Upper". The five values are joined with spaces so they are compared in one string.
		assertEquals("Text functions Upper Upper case ObjectType.STRING src/main/java/app/functions/Text.java",
				Arrays.asList("category", "friendlyName", "description", "returnType", "path").stream()
						.map(key -> upper.get(key).getAsString()).reduce((a, b) -> a + " " + b).get());
		assertEquals("{\"name\":\"value\",\"type\":\"ObjectType.STRING\",\"rawType\":\"String\",\"blockType\":\"\","
				+ "\"defaultValue\":\"\",\"keys\":[],\"values\":[]}", upper.getAsJsonArray("params").get(0).toString());
		JsonObject log = functions.get(1).getAsJsonObject();
		// log's annotation gives no name, so the method name is the friendly name, and its
		// unannotated Object parameter is expected as ObjectType.OBJECT.
		assertEquals("log ObjectType.OBJECT", log.get("friendlyName").getAsString() + " "
				+ log.getAsJsonArray("params").get(0).getAsJsonObject().get("type").getAsString());
	}

	@Test
	void javascriptFunctionsAreCachedUntilClearCronapi() throws Exception {
		Path project = Equinox.sample();
		// A second project with only .project and .classpath must give an empty list, so the
		// functions found are kept per project.
		Equinox.empty("other");
		JsonArray functions = resolve("briletix.resolveCronapi", project, "javascript");
		assertEquals("cronapi.text.shout cronapi.text.both cronapi.misc.pick ", names(functions));
		assertEquals("CategoryType.OTHER", functions.get(2).getAsJsonObject().get("categoryType").getAsString());
		assertEquals("[]", run("briletix.resolveCronapi", Collections.emptyMap(), "other", "en_US", "javascript", Collections.emptyList())
				.getAsJsonObject().get("elems").toString());
		JsonObject shout = functions.get(0).getAsJsonObject();
		assertEquals("Shout Shouts the text ObjectType.STRING Text", shout.get("friendlyName").getAsString() + " "
				+ shout.get("description").getAsString() + " " + shout.get("returnType").getAsString() + " "
				+ shout.getAsJsonArray("params").get(0).getAsJsonObject().get("name").getAsString());
		Path js = project.resolve("src/main/webapp/js/cronapi.text.js");
		// Turns the internal JavaScript function into a visible one, yet the next resolve must
		// return the earlier list unchanged, because that list is cached.
		Equinox.write(js, Equinox.read(js).replace("@type internal", "@type function"));
		assertEquals(functions, resolve("briletix.resolveCronapi", project, "javascript"));
		// Once clearCronapi answers an empty object, the edited file is read again and
		// cronapi.text.hidden appears between both and pick.
		assertEquals("{}", run("briletix.clearCronapi").toString());
		assertEquals("cronapi.text.shout cronapi.text.both cronapi.text.hidden cronapi.misc.pick ", names(resolve("briletix.resolveCronapi", project, "javascript")));
	}

	@Test
	void customBlocklyGroupedByNamespace() throws Exception {
		assertEquals("[{\"language\":\"js\",\"namespace\":\"blockly.js.blockly.Greeter\",\"class\":\"blockly.js.blockly.Greeter\","
				+ "\"sourcePath\":\"src/main/webapp/js/blockly/app.blockly.greeter.js\",\"methods\":["
				+ "{\"name\":\"greet\",\"hasReturn\":\"true\",\"params\":[\"name\",\"times\"]},"
				+ "{\"name\":\"wave\",\"hasReturn\":\"false\",\"params\":[]}]}]",
				resolve("briletix.resolveCustomBlockly", Equinox.sample(), "javascript").toString());
	}

	@Test
	void missingTranslations() throws Exception {
		Equinox.sample();
		String missing = run("briletix.listMissingCronapiTranslations", "sampleapp", "en_US").toString();
		// Untranslated keys are expected in this order, and the category key text must never be
		// listed among them.
		assertTrue(missing.startsWith("[\"app.functions.Text.Description\",\"upper\",\"value\",\"app.functions.Text.Method.log.Name\""), missing);
		assertTrue(!missing.contains("\"text\""), missing);
	}
}
