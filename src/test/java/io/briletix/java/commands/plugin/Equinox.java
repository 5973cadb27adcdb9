package io.briletix.java.commands.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Boots Equinox once per test JVM with the bundles ./briletix starts, and runs commands through the
 * stand-in's dispatch by command id, as JDT LS does. Only Strings cross the framework boundary.
 */
final class Equinox {

	/**
	 * Instance area of the framework; its .metadata/.log is the platform log the tests read.
	 */
	static final Path WORKSPACE;
	private static final Class<?> DISPATCHER;

	static {
		try {
			Path area = Files.createTempDirectory("briletix");
			WORKSPACE = area.resolve("workspace");
			String bundles;
			// Jars are taken in name order and installed by reference, so they are used where they
			// lie and not copied.
			try (Stream<Path> jars = Files.list(Paths.get("target/bundles"))) {
				bundles = jars.sorted().map(jar -> "reference:" + jar.toUri() + start(jar.getFileName().toString()))
						.collect(Collectors.joining(","));
			}
			Map<String, String> p = new HashMap<>();
			// The plug-in itself is installed from target/classes, after every library jar.
			p.put("osgi.bundles", bundles + ",reference:" + Paths.get("target/classes").toUri());
			p.put("osgi.bundles.defaultStartLevel", "4");
			// Start level 6 lies above the default level 4, so bundles at levels 2 and 4 are
			// reached.
			p.put("osgi.startLevel", "6");
			p.put("osgi.install.area", area.toUri().toString());
			p.put("osgi.configuration.area", area.resolve("configuration").toUri().toString());
			p.put("osgi.instance.area", WORKSPACE.toUri().toString());
			p.put("osgi.user.area", area.resolve("user").toUri().toString());
			// No application is run, and the framework stays up after startup returns.
			p.put("osgi.noShutdown", "true");
			// State cached in the configuration area is dropped at each start.
			p.put("osgi.clean", "true");
			p.put("eclipse.ignoreApp", "true");
			EclipseStarter.setInitialProperties(p);
			BundleContext context = EclipseStarter.startup(new String[0], null);
			Bundle host = Arrays.stream(context.getBundles())
					.filter(b -> "org.eclipse.jdt.ls.core".equals(b.getSymbolicName())).findFirst().get();
			// Loaded through the host bundle so it sees the bundle classes. It is called by
			// reflection because the test's class loader does not.
			DISPATCHER = host.loadClass("org.eclipse.jdt.ls.core.internal.CommandDispatcher");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private static String start(String jar) {
		if (jar.startsWith("org.apache.felix.scr-") || jar.startsWith("org.eclipse.equinox.common-")) {
			return "@2:start";
		}
		return jar.startsWith("org.eclipse.core.runtime-") ? "@start" : "";
	}

	/** Runs the command with the arguments, as JSON, and answers its result (or {"error": …}). */
	static JsonElement run(String commandId, Object... arguments) throws Exception {
		// The arguments become one JSON array: run("c", "a", "b") sends ["a","b"].
		String result = (String) DISPATCHER.getMethod("execute", String.class, String.class).invoke(null, commandId,
				new Gson().toJson(arguments));
		return JsonParser.parseString(result);
	}

	/** Imports a fresh copy of src/test/resources/sample (project "sampleapp", id "sample-app"); caches emptied. */
	static Path sample() throws Exception {
		Path source = Paths.get("src/test/resources/sample");
		Path copy = Files.createTempDirectory("sample-app");
		try (Stream<Path> files = Files.walk(source)) {
			// Iterates the stream in a for-each loop so the IOException of Files.copy can leave
			// the method.
			for (Path file : (Iterable<Path>) files::iterator) {
				Path target = copy.resolve(source.relativize(file).toString());
				if (Files.isDirectory(file)) {
					Files.createDirectories(target);
				} else {
					Files.copy(file, target);
				}
			}
		}
		load(copy);
		// Empties caches filled from an earlier test's copy of the same project.
		run("briletix.clearCache");
		return copy;
	}

	/** Imports a project of the name that holds only the sample's .project and .classpath. */
	static void empty(String name) throws Exception {
		Path folder = Files.createTempDirectory(name);
		// The name is replaced in .project so the folder imports as its own project.
		write(folder.resolve(".project"), read(Paths.get("src/test/resources/sample/.project")).replace("sampleapp", name));
		Files.copy(Paths.get("src/test/resources/sample/.classpath"), folder.resolve(".classpath"));
		load(folder);
	}

	/** Imports the project folder into the workspace (again) and builds it, as the host does. */
	static void load(Path project) throws Exception {
		DISPATCHER.getMethod("importProject", String.class).invoke(null, project.toString());
	}

	static String read(Path file) throws IOException {
		// read and write use the platform default charset.
		return new String(Files.readAllBytes(file));
	}

	static void write(Path file, String content) throws IOException {
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes());
	}
}
