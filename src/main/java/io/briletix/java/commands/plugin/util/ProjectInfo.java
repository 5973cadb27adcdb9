/*
 * Serializable holder for a project's setup (ids, charset, folders, libraries, references, type
 * and paths), with public fields that callers set directly. equals compares most fields and treats
 * libs, libsFolders, projectReferences and sourceFolders as unordered collections. hashCode uses
 * only the scalar fields and webResourcePath, so equal objects still hash alike.
 */
package io.briletix.java.commands.plugin.util;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ProjectInfo implements Serializable {

	private static final long serialVersionUID = 8739683690278038901L;
	public String id;
	public String charset;
	public List<String> libsFolders;
	public List<String> sourceFolders;
	public List<String> libs;
	public List<String> projectReferences;
	public List<String> projectReferencesLibsFolders;
	public String projectType;
	public String frameworkVersion;
	public List<String> webResourcePath;
	public String serverContextPath;

	public String backendId;
	public String absolutePath;

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ProjectInfo))
			return false;
		ProjectInfo other = (ProjectInfo) obj;
		if (charset == null) {
			if (other.charset != null)
				return false;
		} else if (!charset.equals(other.charset))
			return false;
		if (frameworkVersion == null) {
			if (other.frameworkVersion != null)
				return false;
		} else if (!frameworkVersion.equals(other.frameworkVersion))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (libs == null) {
			if (other.libs != null)
				return false;
		} else if (!listEquals(libs, other.libs))
			return false;
		if (libsFolders == null) {
			if (other.libsFolders != null)
				return false;
		} else if (!listEquals(libsFolders, other.libsFolders))
			return false;
		if (projectReferences == null) {
			if (other.projectReferences != null)
				return false;
		} else if (!listEquals(projectReferences, other.projectReferences))
			return false;
		if (projectType == null) {
			if (other.projectType != null)
				return false;
		} else if (!projectType.equals(other.projectType))
			return false;
		if (serverContextPath == null) {
			if (other.serverContextPath != null)
				return false;
		} else if (!serverContextPath.equals(other.serverContextPath))
			return false;
		if (sourceFolders == null) {
			if (other.sourceFolders != null)
				return false;
		} else if (!listEquals(sourceFolders, other.sourceFolders))
			return false;
		if (webResourcePath == null) {
			// Unlike the lists above, webResourcePath is compared with List.equals, so order and
			// duplicates matter here.
			if (other.webResourcePath != null)
				return false;
		} else if (!webResourcePath.equals(other.webResourcePath))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// the lists that equals compares in any order are left out
		return Objects.hash(charset, frameworkVersion, id, projectType, serverContextPath, webResourcePath);
	}

	/**
	 * Checks mutual containment, so order and repeated entries are ignored: ["a","a","b"] equals
	 * ["b","a"]. listA must not be null; callers check that first.
	 */
	private boolean listEquals(List<String> listA, List<String> listB) {
		if (listB == null)
			return false;
		if (listA.containsAll(listB) && listB.containsAll(listA))
			return true;

		return false;
	}
}
