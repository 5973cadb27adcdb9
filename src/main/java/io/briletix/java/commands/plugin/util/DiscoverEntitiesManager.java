/*
 * Finds classes annotated with Entity in a project's source folders and describes each one with
 * its private instance fields, caching the JSON per project name. listEntities checks the cache,
 * then checks again under a class-wide lock so that one project is searched once even with
 * concurrent callers. An anonymous SearchRequestor adds one object per source-type match to the
 * array, which is then cached and returned.
 */
package io.briletix.java.commands.plugin.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.internal.core.ResolvedSourceType;
import org.eclipse.rap.json.JsonArray;
import org.eclipse.rap.json.JsonObject;

public class DiscoverEntitiesManager {

  // project name -> its entities
  public static Map<String, JsonArray> ENTITIES_CACHE = new ConcurrentHashMap<>();

  public static JsonArray listEntities(String projectName) throws Exception  {

    // This fast path takes no lock. The same cached instance is handed to every caller.
    JsonArray cached = ENTITIES_CACHE.get(projectName);
    if (cached != null) {
      return cached;
    }

    JsonArray entities = new JsonArray();

    // Locking on the class lets only one search run at a time across all projects. The second
    // lookup returns a result stored by a thread that held the lock first.
    synchronized(DiscoverEntitiesManager.class) {

      cached = ENTITIES_CACHE.get(projectName);
      if (cached != null) {
        return cached;
      }

      IJavaProject javaProject = JdtUtils.getJavaProject(projectName);

      IPackageFragment[] packages = null;
      try {
        packages = JdtUtils.getSourcesFragments(javaProject);
      } catch (JavaModelException e) {
        e.printStackTrace();
        // The exception is printed and rethrown, so nothing is cached and a later call tries the
        // search again.
        throw e;
      }

      // Search for matches of the "Entity" annotation
      SearchPattern pattern = SearchPattern.createPattern("Entity", IJavaSearchConstants.ANNOTATION_TYPE,
              IJavaSearchConstants.WRITE_ACCESSES, SearchPattern.R_EQUIVALENT_MATCH);
      // But only search in the source folders of the given project
      IJavaSearchScope searchScope = SearchEngine.createJavaSearchScope(packages);
      // Iterate over each found Java class and collect its metada
      SearchRequestor requestor = new SearchRequestor() {

        // Only ResolvedSourceType matches are described; other matched elements are ignored.
        @Override
        public void acceptSearchMatch(SearchMatch match) throws JavaModelException {
          Object element = match.getElement();
          if(element instanceof ResolvedSourceType){

            ResolvedSourceType type = ((ResolvedSourceType) element);
            JsonArray fieldsArray = new JsonArray();
            for (IField f : type.getFields()) {
              // Keeps private, non-static fields except those named limit or offset. For example,
              // private static final long serialVersionUID is skipped.
              if (Flags.isPrivate(f.getFlags()) && !Flags.isStatic(f.getFlags()) && !"limit".equals(f.getElementName())  && !"offset".equals(f.getElementName())) {
                JsonObject jsonField = new JsonObject();
                jsonField.set("name", f.getElementName());
                jsonField.set("type", Signature.getSignatureSimpleName(f.getTypeSignature()));
                // nullable defaults to false and changes only when a Column annotation gives a
                // non-null nullable value, converted by Functions.stringToBoolean.
                jsonField.set("nullable", false);

                IAnnotation annotation = f.getAnnotation("Id");
                // key is true only when the field carries an Id annotation that exists.
                jsonField.set("key", (annotation != null && annotation.exists()));

                annotation = f.getAnnotation("Column");
                if (annotation != null && annotation.exists()) {
                  IMemberValuePair[] members = annotation.getMemberValuePairs();
                  for (IMemberValuePair keyPair : members) {
                    if ("nullable".equals(keyPair.getMemberName()) && keyPair.getValue() != null) {
                      jsonField.set("nullable", Functions.stringToBoolean(keyPair.getValue().toString()));
                      break;
                    }
                  }
                }
                fieldsArray.add(jsonField);
              }
            }

            JsonObject jsonUnit = new JsonObject();
            jsonUnit.add("name", type.getElementName());
            jsonUnit.add("namespace", type.getFullyQualifiedName('.'));
            // location is the resource path with the leading /projectName/ removed, so
            // /shop/src/Order.java becomes src/Order.java.
            jsonUnit.add("location", type.getResource().getFullPath().toString().replace("/" + javaProject.getProject().getName() + "/", ""));
            jsonUnit.add("fields", fieldsArray);

            entities.add(jsonUnit);
          }
        }
      };

      // Run the search
      SearchEngine searchEngine = new SearchEngine();
      // The search runs to completion before returning, so entities is complete when it is cached.
      searchEngine.search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() }, searchScope,
              requestor, null); // no progress monitor

      // This method never removes or refreshes an entry, so a project's list stays as first
      // computed unless ENTITIES_CACHE is changed directly.
      ENTITIES_CACHE.put(projectName, entities);

    }

    return entities;
  }

}
