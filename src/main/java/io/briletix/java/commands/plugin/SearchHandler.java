/*
 * Runs a type-name search through SearchManager and turns up to 100 hits into JSON objects with
 * name, fullname and location, plus a project-relative path for source types. search normalizes
 * the query before searching. parseLocation trims each JDT handle memento down to its leading
 * path.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.briletix.java.commands.plugin.util.SearchManager;

import java.util.List;

import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.internal.core.ResolvedBinaryType;
import org.eclipse.jdt.internal.core.ResolvedSourceType;
import org.eclipse.jdt.internal.core.SourceType;

public class SearchHandler {

	/**
	 * Removes every '=', cuts at the first '<', unescapes '\/' to '/' and drops one leading slash:
	 * =\/lib\/x.jar<p becomes lib/x.jar. With no '<', indexOf returns -1 and substring throws.
	 */
	private String parseLocation(String location) {
		location = location.replace("=", "");
		location = location.substring(0, location.indexOf("<"));
		location = location.replace("\\/", "/");
		if (location.startsWith("/"))  {
			location = location.substring(1);
		}
		return location;
	}	

	public Object search(List<Object> arguments) throws Exception {
		String projectId = arguments.get(0).toString();
		String text = arguments.get(1).toString();

		JsonObject json = new JsonObject();
		JsonArray values = new JsonArray();
		json.add("matches", values);

		// Dots are removed and a trailing wildcard is added unless one is already present, so "
		// Foo " becomes Foo*. An empty query stays empty.
		text = text.trim();
		text = text.replace(".", "");
		
		if (text.length() > 0 && !text.contains("*")) {
			text += "*";
		}
		List<SearchMatch> result = SearchManager.search(projectId, text);
		int i = 0;
		if (result != null) {
			for (SearchMatch match : result) {
				JsonObject obj = new JsonObject();
				// After 100 collected hits, one placeholder entry of "..." marks the cut and the
				// loop stops. Matches of other element kinds are skipped and not counted.
				if (i >= 100) {
					obj.addProperty("name", "...");
					obj.addProperty("fullname", "...");
					obj.addProperty("location", "...");
					values.add(obj);
					break;
				} else if (match.getElement() instanceof ResolvedBinaryType) {
					// Binary types get no path entry, only name, fullname and location.
					ResolvedBinaryType type = (ResolvedBinaryType) match.getElement();
					obj.addProperty("name", type.getElementName());
					obj.addProperty("fullname", type.getFullyQualifiedName());
					obj.addProperty("location", this.parseLocation(type.getHandleMemento()));
					values.add(obj);
					i++;
				} else if (match.getElement() instanceof ResolvedSourceType) {
					ResolvedSourceType type = (ResolvedSourceType) match.getElement();
					obj.addProperty("name", type.getElementName());
					obj.addProperty("fullname", type.getFullyQualifiedName());
					obj.addProperty("location", this.parseLocation(type.getHandleMemento()));
					// The path drops the leading /projectId/ segment, with hyphens removed from
					// the id: for projectId my-app, /myapp/src/A.java becomes src/A.java.
					obj.addProperty("path", type.getResource().getFullPath().toString().replace("/" + projectId.replace("-", "") + "/", ""));
					values.add(obj);
					i++;
				} else if (match.getElement() instanceof SourceType) {
					SourceType type = (SourceType) match.getElement();
					obj.addProperty("name", type.getElementName());
					obj.addProperty("fullname", type.getFullyQualifiedName());
					obj.addProperty("location", this.parseLocation(type.getHandleMemento()));
					obj.addProperty("path", type.getResource().getFullPath().toString().replace("/" + projectId.replace("-", "") + "/", ""));
					values.add(obj);
					i++;
				}
			}
		}
		
		return json;
	}

}
