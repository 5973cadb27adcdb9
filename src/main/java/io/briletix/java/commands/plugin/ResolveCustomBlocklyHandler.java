/*
 * Builds a JSON listing of custom Blockly methods for a project, grouped by declaring class.
 * resolveCustomBlockly reads positional arguments and hands them to a CronapiManager set to the
 * blockly prefix, then walks the method metadata it returns. For each method, getJsonObject finds
 * or creates the group entry for that method's class in the shared result array, and the loop
 * appends a method summary to that entry's methods array.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.briletix.java.commands.plugin.util.CronapiManager;
import io.briletix.java.commands.plugin.util.JdtUtils;
import io.briletix.java.commands.plugin.util.ProjectInfo;

import java.util.List;

import org.eclipse.jdt.core.IJavaProject;

public class ResolveCustomBlocklyHandler {



	public Object resolveCustomBlockly(List<Object> arguments) throws Exception {
		
	    // Argument 0 arrives as a generic parsed structure, so it is serialized back to JSON text
	    // and read again to bind it to ProjectInfo.
	    ProjectInfo projectInfo = new Gson().fromJson(new Gson().toJson(arguments.get(0)), ProjectInfo.class);
	    
	    String projectName = (String) arguments.get(1);
	    
	    IJavaProject javaProject = JdtUtils.getJavaProject(projectName);

		String language = (String) arguments.get(2);
		String codeType = (String) arguments.get(3);		
		
		// Argument 4 must be a list of strings; it is copied into an array because the
		// CronapiManager constructor takes one.
		@SuppressWarnings("unchecked")
		List<String> strList = ((List<String>) arguments.get(4));		
		String[] webContext = strList.toArray(new String[strList.size()]);

		
		CronapiManager manager = new CronapiManager(projectInfo, projectName, javaProject, language, codeType, webContext, "blockly");
		manager.setCronapiJsFile(".blockly.");
		manager.setPrefixPackage("blockly");
		
		
		// The manager's metadata is reparsed into a Gson array; each element must carry name,
		// returnType and params, or the getAs calls below throw.
		JsonArray json = (JsonArray) new JsonParser().parse(manager.listMetaDataMethods().toString());
		JsonArray result = new JsonArray();
		for (JsonElement element : json) {
			JsonObject blockly = this.getJsonObject(result, element.getAsJsonObject(), codeType, webContext);
			JsonObject method = new JsonObject();
			String name = element.getAsJsonObject().get("name").getAsString();
			// Keeps only the text after the last dot, so a.b.Util.run becomes run; a name without
			// a dot is kept whole.
			name = name.substring(name.lastIndexOf(".") + 1, name.length());
			method.addProperty("name", name);
			// hasReturn is stored as the string "true" or "false", and is "false" only when
			// returnType is exactly ObjectType.VOID.
			method.addProperty("hasReturn", String.valueOf(!element.getAsJsonObject().get("returnType").getAsString().equals("ObjectType.VOID")));
			JsonArray params = new JsonArray();
			for (JsonElement param : element.getAsJsonObject().get("params").getAsJsonArray()) {
				params.add(param.getAsJsonObject().get("name").getAsString());
			}
			method.add("params", params);
			blockly.getAsJsonArray("methods").add(method);
		}

		JsonObject responseObj = new JsonObject();
		responseObj.add("elems", result);
		
		return responseObj;
	}

	/**
	 * Returns the group whose namespace equals, ignoring case, the method name without its last
	 * dot segment, or creates and appends one. Example: a.b.Util.run groups under a.b.Util. A name
	 * with no dot makes lastIndexOf return -1, so substring throws.
	 */
	private JsonObject getJsonObject(JsonArray result, JsonObject json, String language, String [] webContext) {
		String name = json.getAsJsonPrimitive("name").getAsString();
		name = name.substring(0, name.lastIndexOf("."));
		String path = json.getAsJsonPrimitive("path").getAsString();
		for(JsonElement element : result) {
			if (element.getAsJsonObject().getAsJsonPrimitive("namespace").getAsString().equalsIgnoreCase(name)) {
				return element.getAsJsonObject();
			}
		}
		JsonObject obj = new JsonObject();
	    // The value javascript is shortened to js; any other value is copied as given.
	    if (language.equals("javascript")) {
	    		obj.addProperty("language", "js");
	    } else {
	    		obj.addProperty("language", language);
	    }
		
		
	    obj.addProperty("namespace", name);
	    // namespace and class both hold the same class name.
	    obj.addProperty("class", name);
	    obj.addProperty("sourcePath", path);
	    obj.add("methods", new JsonArray());
	    result.add(obj);

		return obj;
	}	

}
