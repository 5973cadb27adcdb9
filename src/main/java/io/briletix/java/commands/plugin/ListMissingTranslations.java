/*
 * Looks up the named Java project, keeps only its source package fragments as the search scope,
 * and runs a JDT class-declaration search whose matches go to a collector built for the given
 * locale. The collector is then asked for the missing translations it found, and that is the
 * result.
 */
package io.briletix.java.commands.plugin;

import io.briletix.java.commands.plugin.util.CronapiCollector;
import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;

/**
 * Service to list missing translations
 */
public class ListMissingTranslations {

  public Object get(List<Object> arguments) throws Exception {
    // Arguments are positional: the project name first, then the locale passed to the collector.
    String projectName = (String) arguments.get(0);
    String locale      = (String) arguments.get(1);

    // Obtém scope
    IJavaProject javaProject = JdtUtils.getJavaProject(projectName);
    IPackageFragment[] packageFragments = javaProject.getPackageFragments();
    ArrayList<IPackageFragment> searchScopeElements = new ArrayList<>();

    for (IPackageFragment packageFragment : packageFragments) {
      // Binary fragments from libraries are skipped, so only the project's own sources are
      // searched.
      if (packageFragment.getKind() == IPackageFragmentRoot.K_SOURCE) {
        searchScopeElements.add(packageFragment);
      }
    }

    // Executa a busca
    SearchPattern pattern = SearchPattern.createPattern("*", IJavaSearchConstants.CLASS, IJavaSearchConstants.DECLARATIONS, SearchPattern.R_EXACT_MATCH);
    CronapiCollector requestor = new CronapiCollector(locale);
    SearchEngine searchEngine = new SearchEngine();
    // The search runs synchronously with no progress monitor, so the collector is complete when
    // getMissingTranslations is called.
    searchEngine.search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
      SearchEngine.createJavaSearchScope(searchScopeElements.toArray(new IPackageFragment[0])), requestor, null);

    return requestor.getMissingTranslations();
  }
}
