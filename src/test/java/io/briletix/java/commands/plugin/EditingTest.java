/*
 * Checks the editing commands (imports, renames, build, close) on fresh copies of the sample
 * project. Each test sets the shared project field from Equinox.sample before file or rename uses
 * it, so no test depends on another's edits. rename builds the JSON request that the rename
 * command reads. affected builds the expected start of the reply, and the test appends
 * isInnerClass's value and the closing brace.
 */
package io.briletix.java.commands.plugin;

import static io.briletix.java.commands.plugin.Equinox.read;
import static io.briletix.java.commands.plugin.Equinox.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class EditingTest {

	/**
	 * Set at the start of every test; file resolves Java paths under its src/main/java.
	 */
	private static Path project;

	private static Path file(String path) {
		return project.resolve("src/main/java/" + path);
	}

	/** Renames oldValue at (row, column) of the file; openModified is an open, modified file, or null. */
	private static String rename(String path, String action, String oldValue, String newValue, int row, int column,
			String openModified) throws Exception {
		JsonObject json = new JsonObject();
		// A package rename passes a folder rather than a .java file, so its original and modified
		// contents are sent as empty strings.
		String content = path.endsWith(".java") ? read(file(path)) : "";
		json.addProperty("action", action);
		json.addProperty("contentOriginal", content);
		json.addProperty("contentModified", content);
		json.addProperty("oldValue", oldValue);
		json.addProperty("newValue", newValue);
		json.addProperty("row", row);
		json.addProperty("column", column);
		// With openModified null, the list of open resources stays empty and no file can be
		// reported as conflicted.
		JsonArray open = new JsonArray();
		if (openModified != null) {
			JsonObject resource = new JsonObject();
			resource.addProperty("fullPackageName", openModified);
			resource.addProperty("isModified", true);
			open.add(resource);
		}
		json.add("allOpenResources", open);
		return run("briletix.rename", "sample-app", "src/main/java/" + path, json.toString()).toString();
	}

	private static String affected(String... paths) {
		StringBuilder files = new StringBuilder();
		for (String path : paths) {
			// A comma goes before every entry except the first, so ("a", "b") gives {a…},{b…}.
			files.append(files.length() == 0 ? "" : ",").append("{\"fullPackageName\":\"src/main/java/").append(path)
					.append("\",\"conflicted\":false}");
		}
		// The reply's key is spelled hasConflitResource. The string stops after isInnerClass: so
		// that callers can add true} or false}.
		return "{\"hasConflitResource\":false,\"jsonAffectedObjects\":[" + files + "],\"isInnerClass\":";
	}

	@Test
	void addAndRemoveImports() throws Exception {
		project = Equinox.sample();
		assertEquals("{}", run("briletix.addImportToClass", "sample-app", "src/main/java/app/Person.java", "java.util.List").toString());
		assertTrue(read(file("app/Person.java")).contains("import java.util.List;"));
		assertEquals("{}", run("briletix.removeImportOfClass", "sample-app", "src/main/java/app/Person.java", "java.util.List").toString());
		assertFalse(read(file("app/Person.java")).contains("import"));
		assertEquals("{}", run("briletix.removeImportOfClass", "sample-app", "src/main/java/app/Person.java", "java.util.Map").toString());
	}

	@Test
	void renameFieldMethodAndParameter() throws Exception {
		project = Equinox.sample();
		// Row and column are zero-based and a tab counts as one column. Row 3 is the field line of
		// Greeter.java, and column 16 is the g of greeting, after the tab and "private String ".
		assertEquals(affected("app/Greeter.java") + "false}", rename("app/Greeter.java", "renameField", "greeting", "salute", 3, 16, null));
		// Renaming the method also rewrites its call in Caller.java, so both files are listed,
		// with Caller first.
		assertEquals(affected("app/Caller.java", "app/Greeter.java") + "false}",
				rename("app/Greeter.java", "renameMethod", "hello", "greet", 5, 15, null));
		// Column 28 lands on who, after the tab and "public String hello(String ".
		assertEquals(affected("app/Greeter.java") + "false}", rename("app/Greeter.java", "renameParameter", "who", "person", 5, 28, null));
		// The three renames run one after another on the same file, so its final text holds all of
		// them.
		assertTrue(read(file("app/Greeter.java")).contains("public String greet(String person) {\n\t\treturn salute + \" \" + person;"));
		assertTrue(read(file("app/Caller.java")).contains("new Greeter().greet(\"world\")"));
	}

	@Test
	void renameClassesAndPackage() throws Exception {
		project = Equinox.sample();
		// A class rename is given file names with row and column 0. The file moves to
		// Welcomer.java, and Caller.java is the one affected file.
		assertEquals(affected("app/Caller.java") + "false}", rename("app/Greeter.java", "renameClass", "Greeter.java", "Welcomer.java", 0, 0, null));
		assertTrue(read(file("app/Welcomer.java")).contains("public class Welcomer {") && !Files.exists(file("app/Greeter.java")));
		assertTrue(read(file("app/Caller.java")).contains("new Welcomer()"));
		// Row 13, column 21 is Builder after "public static class ". Renaming this nested class is
		// expected to report isInnerClass true.
		assertEquals(affected("app/Item.java") + "true}", rename("app/Item.java", "renameClass", "Builder", "Maker", 13, 21, null));
		assertTrue(read(file("app/Item.java")).contains("public static Maker builder() {"));
		// A package rename passes the old and new folders as values. Caller.java is listed because
		// its import of CalcStub changes.
		assertEquals(affected("app/Caller.java") + "false}", rename("app/ws", "renamePackage", "src/main/java/app/ws", "src/main/java/app/soap", 0, 0, null));
		assertTrue(read(file("app/soap/CalcStub.java")).startsWith("package app.soap;") && read(file("app/Caller.java")).contains("import app.soap.CalcStub;"));
	}

	@Test
	void renameWithAModifiedOpenFileIsAConflict() throws Exception {
		project = Equinox.sample();
		// Caller.java is sent as open and modified, so it is flagged as conflicted and
		// hasConflitResource is true, while Greeter.java is not.
		assertEquals("{\"hasConflitResource\":true,\"jsonAffectedObjects\":[{\"fullPackageName\":\"src/main/java/app/Caller.java\",\"conflicted\":true},"
				+ "{\"fullPackageName\":\"src/main/java/app/Greeter.java\",\"conflicted\":false}],\"isInnerClass\":false}",
				rename("app/Greeter.java", "renameMethod", "hello", "greet", 5, 15, "src/main/java/app/Caller.java"));
		assertEquals("{\"hasConflitResource\":true,\"jsonAffectedObjects\":[{\"fullPackageName\":\"src/main/java/app/ws/CalcStub.java\",\"conflicted\":true}],\"isInnerClass\":false}",
				rename("app/ws", "renamePackage", "src/main/java/app/ws", "src/main/java/app/soap", 0, 0, "src/main/java/app/ws/CalcStub.java"));
		// Neither conflicted rename may change the files: the old call hello( and the old package
		// folder both remain.
		assertTrue(read(file("app/Caller.java")).contains("hello(") && Files.exists(file("app/ws/CalcStub.java")));
	}

	@Test
	void buildAndClose() throws Exception {
		project = Equinox.sample();
		Path classes = project.resolve("target/classes/app/Person.class");
		// The class file is deleted before each build so that the assertion after it shows the
		// build wrote it again; the second build follows a source edit and passes "false".
		Files.delete(classes);
		assertEquals("{}", run("briletix.build", "sample-app", "true").toString());
		assertTrue(Files.exists(classes));
		Files.delete(classes);
		run("briletix.addImportToClass", "sample-app", "src/main/java/app/Person.java", "java.util.List");
		assertEquals("{}", run("briletix.build", "sample-app", "false").toString());
		assertTrue(Files.exists(classes));
		// A second project is loaded so that closing sample-app can be told apart from it.
		// Afterwards sampleapp reports that it does not exist, while other still lists its source
		// folder first.
		Equinox.empty("other");
		assertEquals("{}", run("briletix.close", "sample-app").toString());
		assertTrue(run("briletix.classpath", "sample-app").toString().contains("sampleapp does not exist"));
		assertTrue(run("briletix.classpath", "other").toString().startsWith("[\"/other/src/main/java\""));
	}
}
