/*
 * Empties the plugin caches on demand: the same four the post-build listener clears, plus
 * JdtUtils.SRC_CACHE, which is reset to null; it returns an empty JSON object.
 */
package io.briletix.java.commands.plugin;

import io.briletix.java.commands.plugin.util.CronapiManager;
import io.briletix.java.commands.plugin.util.DiscoverEntitiesManager;
import io.briletix.java.commands.plugin.util.DiscoverManager;
import io.briletix.java.commands.plugin.util.JdtUtils;

import org.eclipse.rap.json.JsonObject;

public class CacheHandler {

  public static Object clear() {
    CronapiManager.API_CACHE.clear();

    DiscoverEntitiesManager.ENTITIES_CACHE.clear();

    DiscoverManager.CACHED_SERVICES.clear();

    JdtUtils.COMPILATION_UNIT_CACHE.clear();
    JdtUtils.SRC_CACHE = null;

    return new JsonObject();
  }
  
}
