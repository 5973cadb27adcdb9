/*
 * Lists the path of each entry in the project's expanded classpath as a JSON array of strings.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonArray;

import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.List;

import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.internal.core.JavaProject;

public class ClasspathHandler {

	public Object get(List<Object> arguments) throws Exception {

		final String projectName = (String) arguments.get(0);
		final IJavaProject javaProject = JdtUtils.getJavaProject(projectName);

		JsonArray array = new JsonArray();

		// Casting to the internal JavaProject gives access to getExpandedClasspath, which the
		// IJavaProject interface does not declare.
		for (IClasspathEntry entry : ((JavaProject) javaProject).getExpandedClasspath()) {
			array.add(entry.getPath().toString());
		}
		
		return array;
	}
}
