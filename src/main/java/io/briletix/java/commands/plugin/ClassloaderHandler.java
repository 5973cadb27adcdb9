/*
 * Returns the default runtime classpath that JDT launching computes for the project named by the
 * first argument, as a JSON array of strings.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonArray;

import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.launching.JavaRuntime;

public class ClassloaderHandler {
	
	public Object get(List<Object> arguments) throws Exception {

		// The cast requires a String argument, and any other type fails here.
		final String projectName = (String) arguments.get(0);
		final IJavaProject javaProject = JdtUtils.getJavaProject(projectName);
	    
		String[] classPathEntries = JavaRuntime.computeDefaultRuntimeClassPath(
				javaProject);
		
		JsonArray array = new JsonArray();
		for (String entry : classPathEntries) {			
			array.add(entry);
		}

		return array;
	}
}
