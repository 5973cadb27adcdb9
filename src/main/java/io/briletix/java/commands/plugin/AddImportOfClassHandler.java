/*
 * Adds one import declaration to a Java compilation unit; the arguments are the project id, the
 * fully qualified class name and the import text, and an empty JSON object is returned on success.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonObject;

import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;

public class AddImportOfClassHandler {

	public Object apply(List<Object> arguments) throws Exception {

		final String projectId = arguments.get(0).toString();
		final String fullClassName = arguments.get(1).toString();
		final String importToAdd = arguments.get(2).toString();

		final IJavaProject javaProject = JdtUtils.getJavaProject(projectId);
		
		ICompilationUnit cu = JdtUtils.getCompilationUnit(javaProject, fullClassName);
		
		try {
			// A null sibling puts the import after the existing ones, and a null monitor means no
			// progress reporting.
			cu.createImport(importToAdd, null, null);
		} catch (Exception e) {
			throw e;			
		}
		
		return new JsonObject();
	}
}
