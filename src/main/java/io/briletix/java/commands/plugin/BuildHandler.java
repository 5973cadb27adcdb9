/*
 * Runs a build of the project named by argument 0, full or incremental as argument 1 selects, and
 * replies with an empty JSON object.
 */
package io.briletix.java.commands.plugin;

import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.List;

import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.rap.json.JsonObject;

public class BuildHandler {

  public static Object build(List<Object> arguments) throws Exception {
    final String projectId = arguments.get(0).toString();
    // Only the exact text "true" picks a full build; "TRUE", "yes" or "false" all give an
    // incremental one.
    final boolean full = arguments.get(1).toString().equals("true");

    final IJavaProject javaProject = JdtUtils.getJavaProject(projectId);

    if (full) {
      javaProject.getProject().build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
    }
    else {
      javaProject.getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, new NullProgressMonitor());
    }
    return new JsonObject();
  }
  
}
