/*
 * Builds a class loader over a Java project's default runtime classpath. It combines that loader
 * with the thread's previous context loader and installs the result as the current thread's
 * context class loader. close() puts the previous loader back and closes the URL loader. doOpen
 * and close act on Thread.currentThread(), so they belong on the same thread, for example in
 * try-with-resources.
 */
package io.briletix.java.commands.plugin.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.JavaRuntime;

public class ProjectClassLoader implements AutoCloseable {

	public final URLClassLoader projectClassLoader;
	public final ClassLoader ideClassLoader;

	private ProjectClassLoader(URLClassLoader projectClassLoader, ClassLoader ideClassLoader) {
		this.projectClassLoader = projectClassLoader;
		this.ideClassLoader = ideClassLoader;
		CompositeClassloader compositeClassloader = new CompositeClassloader(ideClassLoader, projectClassLoader);

		// From here until close(), class lookups that use the thread context loader go through the
		// composite.
		Thread.currentThread().setContextClassLoader(compositeClassloader);
	}

	public static ProjectClassLoader doOpen(IJavaProject javaProject) throws Exception {
		// The loader current before opening is saved so that close() can restore it; when there is
		// none, this class's own loader is used instead.
		ClassLoader ideClassLoader = Thread.currentThread().getContextClassLoader();

		if (ideClassLoader == null) {
			ideClassLoader = ProjectClassLoader.class.getClassLoader();
		}

		String[] entries = JavaRuntime.computeDefaultRuntimeClassPath(javaProject);
		ArrayList<URL> urlList = new ArrayList<URL>();

		for (String classPathEntry : entries) {
			IPath path = new Path(classPathEntry);
			// Each runtime classpath entry is a file-system path and is turned into a file URL.
			URL url = path.toFile().toURI().toURL();
			urlList.add(url);
		}
		URL[] urls = urlList.toArray(new URL[0]);

		try {
			// Created without an explicit parent, so the URL loader delegates to the system class
			// loader.
			URLClassLoader classLoader = new URLClassLoader(urls);

			return new ProjectClassLoader(classLoader, ideClassLoader);

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void close() {
		// restore the IDE classloader as the thread context classloader

		Thread.currentThread().setContextClassLoader(ideClassLoader);

		if (projectClassLoader != null) {
			try {
				projectClassLoader.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
