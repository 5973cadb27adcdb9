package io.briletix.java.commands.plugin;

import io.briletix.java.commands.plugin.util.JdtUtils;
import io.briletix.java.commands.plugin.util.ProjectClassLoader;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.rap.json.JsonObject;

public class ODataAgentHandler {

  public static Object exec(List<Object> arguments) throws Exception {
    // Any argument is accepted through toString, not only a String.
    String projectId = arguments.get(0).toString();

    IJavaProject javaProject = JdtUtils.getJavaProject(projectId);

    try (ProjectClassLoader loader = ProjectClassLoader.doOpen(javaProject)) {
      // Opening the loader is all that is needed; it is closed right away
    }

    // An empty object is the only result; the caller gets no data back.
    return new JsonObject();
  }
}
