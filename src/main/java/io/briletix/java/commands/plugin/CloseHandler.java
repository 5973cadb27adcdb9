/*
 * Closes the workspace project matching the given project id if it is open, then replies with an
 * empty JSON object.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonObject;

import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class CloseHandler {

  public Object exec(List<Object> objects) throws Exception {
    String project = (String) objects.get(0);
    IProject[] projects = ResourcesPlugin.getWorkspace()
            .getRoot()
            .getProjects();
    for (IProject p : projects) {
      // Projects that are already closed are skipped, and the id is resolved again on each pass of
      // the loop.
      if (p.isOpen() && p.equals(JdtUtils.getJavaProject(project).getProject())) {	
	    p.close(null);
      }
    }
    return new JsonObject();
  }
}
