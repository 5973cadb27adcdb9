/*
 * Returns metadata for the methods that CronapiManager lists for a project, wrapped as {"elems":
 * ...} in a Gson object. Arguments are, in order, project info, project name, language, code type
 * and a list of web-context strings. The manager is always built with the fixed kind "function".
 */
package io.briletix.java.commands.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.briletix.java.commands.plugin.util.CronapiManager;
import io.briletix.java.commands.plugin.util.JdtUtils;
import io.briletix.java.commands.plugin.util.ProjectInfo;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;

public class ResolveCronapiHandler {

	public Object resolveCronapi(List<Object> arguments) throws Exception {
	    // The argument is serialized to JSON and parsed back, which maps whatever object arrives
	    // onto ProjectInfo.
	    ProjectInfo projectInfo = new Gson().fromJson(new Gson().toJson(arguments.get(0)), ProjectInfo.class);
		String projectName = (String) arguments.get(1);
		IJavaProject javaProject = JdtUtils.getJavaProject(projectName);
		String language = (String) arguments.get(2);
		String codeType = (String) arguments.get(3);
		@SuppressWarnings("unchecked")
		List<String> strList = (List<String>) arguments.get(4);
		String[] webContext = strList.toArray(new String[strList.size()]);

		CronapiManager manager = new CronapiManager(projectInfo, projectName, javaProject, language,
				codeType, webContext, "function");

        JsonObject responseObj = new JsonObject();
        // The manager's result is turned into text and reparsed, so the response holds a Gson
        // tree.
        responseObj.add("elems", new JsonParser().parse(manager.listMetaDataMethods().toString()));
        return responseObj;
	}

}
