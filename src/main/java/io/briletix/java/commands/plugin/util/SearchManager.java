package io.briletix.java.commands.plugin.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.core.search.TypeNameMatch;
import org.eclipse.jdt.core.search.TypeNameMatchRequestor;

public class SearchManager {

	// the search handler lists 100 matches, then "..."
	private static final int MAX_BINARY_TYPES = 101;

	/** Declarations of the types whose name matches the pattern, in the project's sources and libraries. */
	public static List<SearchMatch> search(String projectId, String text) throws Exception {
		List<SearchMatch> matches = new ArrayList<>();
		SearchPattern pattern = SearchPattern.createPattern(text, IJavaSearchConstants.TYPE,
				IJavaSearchConstants.DECLARATIONS, SearchPattern.R_PATTERN_MATCH);
		if (pattern == null) {
			return matches;
		}
		IJavaSearchScope scope = SearchEngine.createJavaSearchScope(new IJavaElement[] { JdtUtils.getJavaProject(projectId) });
		SearchEngine engine = new SearchEngine();
		// jdt.core 3.36 reads a class file of the JRE (jrt-fs.jar) that is not open as a zip entry, and so
		// finds none: open the matching binary types first.
		List<IType> binaryTypes = new ArrayList<>();
		engine.searchAllTypeNames(null, SearchPattern.R_EXACT_MATCH, text.toCharArray(), SearchPattern.R_PATTERN_MATCH,
				IJavaSearchConstants.TYPE, scope, new TypeNameMatchRequestor() {
					@Override
					public void acceptTypeNameMatch(TypeNameMatch match) {
						if (match.getType().isBinary() && binaryTypes.size() < MAX_BINARY_TYPES) {
							binaryTypes.add(match.getType());
						}
					}
				}, IJavaSearchConstants.WAIT_UNTIL_READY_TO_SEARCH, null);
		for (IType type : binaryTypes) {
			try {
				type.getClassFile().open(null);
			} catch (JavaModelException e) {
				// not readable: the search leaves it out
			}
		}
		engine.search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() }, scope,
				new SearchRequestor() {
					@Override
					public void acceptSearchMatch(SearchMatch match) {
						matches.add(match);
					}
				}, null);
		return matches;
	}
}
