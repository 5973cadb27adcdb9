package io.briletix.java.commands.plugin.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;

public class JdtUtils {

	// project name + "/" + file path relative to the project
	public static Map<String, ICompilationUnit> COMPILATION_UNIT_CACHE = new ConcurrentHashMap<>();

	// project name -> package fragments of its source folders
	public static Map<String, IPackageFragment[]> SRC_CACHE;

	/** The workspace project's name is the project id with every '-' removed. */
	public static IJavaProject getJavaProject(String projectId) {
		return JavaCore.create(ResourcesPlugin.getWorkspace().getRoot().getProject(projectId.replace("-", "")));
	}

	/** The compilation unit of a file given by its path relative to the project. */
	public static ICompilationUnit getCompilationUnit(IJavaProject javaProject, String path) {
		return COMPILATION_UNIT_CACHE.computeIfAbsent(javaProject.getElementName() + "/" + path,
				key -> JavaCore.createCompilationUnitFrom(javaProject.getProject().getFile(path)));
	}

	public static IPackageFragment[] getSourcesFragments(IJavaProject javaProject) throws JavaModelException {
		Map<String, IPackageFragment[]> cache = SRC_CACHE;
		if (cache == null) {
			cache = new ConcurrentHashMap<>();
			SRC_CACHE = cache;
		}
		IPackageFragment[] fragments = cache.get(javaProject.getElementName());
		if (fragments == null) {
			List<IPackageFragment> sources = new ArrayList<>();
			for (IPackageFragment fragment : javaProject.getPackageFragments()) {
				if (fragment.getKind() == IPackageFragmentRoot.K_SOURCE) {
					sources.add(fragment);
				}
			}
			fragments = sources.toArray(new IPackageFragment[0]);
			cache.put(javaProject.getElementName(), fragments);
		}
		return fragments;
	}
}
