/*
 * Lists a project's entities and converts the resulting JsonArray into a Gson tree by serialising
 * it to text and parsing it again.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonParser;

import io.briletix.java.commands.plugin.util.DiscoverEntitiesManager;

import java.util.List;

import org.eclipse.rap.json.JsonArray;

public class ListProjectEntitiesHandler {

  public Object resolveProjectEntities(List<Object> arguments) throws Exception {
    String projectName = (String) arguments.get(0);

    JsonArray entities = DiscoverEntitiesManager.listEntities(projectName);

    return new JsonParser().parse(entities.toString());
  }
}
