// Stand-in for the Eclipse JDT Language Server: imports Eclipse projects into the workspace
// and answers workspace/executeCommand through the delegateCommandHandler extensions.
package org.eclipse.jdt.ls.core.internal;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommandDispatcher {

	private static final Gson GSON = new Gson();

	/** Imports the Eclipse project in the folder (it holds .project), replacing one of the same name, and builds it (auto-build included). */
	public static String importProject(String folder) throws Exception {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProjectDescription description = workspace.loadProjectDescription(new Path(folder).append(".project"));
		IProject project = workspace.getRoot().getProject(description.getName());
		if (project.exists()) {
			project.delete(false, true, null);
		}
		description.setLocation(new Path(folder));
		project.create(description, null);
		project.open(null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		return project.getName();
	}

	/** Runs one command with its JSON array of arguments; answers its result, or its error, as one line of JSON. */
	@SuppressWarnings("unchecked")
	public static String execute(String commandId, String jsonArguments) {
		try {
			for (IConfigurationElement element : Platform.getExtensionRegistry()
					.getConfigurationElementsFor(JavaLanguageServerPlugin.PLUGIN_ID, "delegateCommandHandler")) {
				for (IConfigurationElement command : element.getChildren("command")) {
					if (commandId.equals(command.getAttribute("id"))) {
						IDelegateCommandHandler handler = (IDelegateCommandHandler) element.createExecutableExtension("class");
						List<Object> arguments = GSON.fromJson(jsonArguments, List.class);
						return toJson(handler.executeCommand(commandId, arguments, new NullProgressMonitor()));
					}
				}
			}
			throw new UnsupportedOperationException("No delegateCommandHandler for " + commandId);
		} catch (Throwable e) {
			JsonObject error = new JsonObject();
			error.addProperty("error", e.toString());
			return error.toString();
		}
	}

	private static String toJson(Object result) {
		// A JSON value of another library (org.eclipse.rap.json) is written as its own text.
		if (result != null && !(result instanceof JsonElement) && result.getClass().getName().startsWith("org.eclipse.rap.json.")) {
			return result.toString();
		}
		return GSON.toJson(result);
	}
}
