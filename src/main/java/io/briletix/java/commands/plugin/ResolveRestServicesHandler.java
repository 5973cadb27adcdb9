/*
 * Returns the project's discovered REST services under an elems key, converting DiscoverManager's
 * RAP JsonArray to a Gson tree by printing it to text and parsing it again.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.briletix.java.commands.plugin.util.DiscoverManager;

import java.util.List;

import org.eclipse.rap.json.JsonArray;

public class ResolveRestServicesHandler {
	
	public Object resolveRestServices(List<Object> arguments) throws Exception {
		String projectName = (String) arguments.get(0);

	    JsonArray services = DiscoverManager.listRESTServices(projectName);
	    	    
	    JsonObject responseObj = new JsonObject();
	    responseObj.add("elems", new JsonParser().parse(services.toString()));
		
		return responseObj;
	}		
}
