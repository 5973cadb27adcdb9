/*
 * Deletes one import declaration from the compilation unit of a named class in a project, forcing
 * the change. An import that does not exist is silently ignored, so repeating the call is
 * harmless. Any other failure is rethrown, and success returns an empty Gson object.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonObject;

import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaModelStatusConstants;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;

public class RemoveImportOfClassHandler {

  public Object apply(List<Object> arguments) throws Exception {
    String projectId     = arguments.get(0).toString();
    String fullClassName = arguments.get(1).toString();
    String importToRemove = arguments.get(2).toString();

    // Obtém CU
    IJavaProject javaProject = JdtUtils.getJavaProject(projectId);
    ICompilationUnit cu = JdtUtils.getCompilationUnit(javaProject, fullClassName);

    try {
      // Tenta remover
      cu.getImport(importToRemove).delete(true, null);
    }
    catch (Exception e) {
      // Only a JavaModelException whose status is ELEMENT_DOES_NOT_EXIST is swallowed; every other
      // exception propagates to the caller.
      if (!(e instanceof JavaModelException)
          || (e instanceof JavaModelException) && ((JavaModelException) e).getStatus().getCode() != IJavaModelStatusConstants.ELEMENT_DOES_NOT_EXIST) {
        throw e;
      }
    }

    return new JsonObject();
  }
}
