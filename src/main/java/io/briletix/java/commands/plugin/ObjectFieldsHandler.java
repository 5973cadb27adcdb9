/*
 * Describes the properties of a named class as a Gson array of objects with "name", "realname" and
 * "type" entries. If the class has a nested type called Builder, the entries come from its
 * zero-argument accessors. Otherwise they come from getter/setter pairs and public fields across
 * the class and its superclasses. Both paths share addObjectProperty and containsFieldByName, so a
 * name already present is never added twice.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.briletix.java.commands.plugin.util.Functions;
import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.ITypeHierarchy;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class ObjectFieldsHandler {

  public Object fields(List<Object> arguments) throws Exception {
    try {
      String projectName        = (String) arguments.get(0);
      String qualifiedClassName = (String) arguments.get(1);

      IJavaProject javaProject = JdtUtils.getJavaProject(projectName);
      IType type = javaProject.findType(qualifiedClassName);
      // getType only builds a handle, so exists() must be checked before the Builder is assumed to
      // be real.
      IType builderType = type.getType("Builder");

      if (builderType.exists()) {
        return getBuilderFields(type);
      } else {
        return getBeanFields(type);
      }
    }
    catch (Exception e) {
      // Any failure, such as a class that is not found (findType returns null, then getType
      // throws), yields an empty array rather than an error.
      return new JsonArray();
    }
  }

  private boolean containsFieldByName(JsonArray fieldsArray, String fieldName) {
    // This is a linear scan, so each insertion costs time in proportion to the entries already
    // added.
    for (int i = 0; i < fieldsArray.size(); i++) {
      JsonObject json = (JsonObject) fieldsArray.get(i);
      if (fieldName.equals(json.get("name").getAsString())) {
        return true;
      }
    }
    return false;
  }

  public JsonArray getBeanFields(IType type) throws Exception {
    JsonArray fieldsArray = new JsonArray();
    ITypeHierarchy typeHierarchy = type.newTypeHierarchy(null);
    IType currentType = type;

    // The walk goes from the class up its superclass chain, so entries from the subclass are added
    // first and win over inherited ones with the same name.
    while (currentType != null) {
      IMethod[] methods = currentType.getMethods();
      for (IMethod m : methods) {
        // Only public, non-static, "get"-prefixed methods are considered. For example,
        // getFirstName becomes name "FirstName", then "firstName".
        if (!Flags.isStatic(m.getFlags()) && Flags.isPublic(m.getFlags()) && m.getElementName().startsWith("get")) {
          String name = m.getElementName().substring(3);

          // The setter is searched only among the current type's own methods, so a getter whose
          // setter lives in another class in the hierarchy is not listed.
          boolean hasSetter = Arrays.stream(methods)
              .anyMatch((setter) -> {
                return setter.getElementName().equals("set" + name)
                    && setter.getNumberOfParameters() == 1;
              });

          if (hasSetter) {
            addObjectProperty(fieldsArray, m, Functions.firstToLower(name));
          }
        }
      }

      IField[] fields = currentType.getFields();
      for (IField f : fields) {
        if (!Flags.isStatic(f.getFlags()) && Flags.isPublic(f.getFlags()) && !containsFieldByName(fieldsArray, f.getElementName())) {
          JsonObject jsonField = new JsonObject();
          jsonField.addProperty("name", f.getElementName());
          jsonField.addProperty("realname", f.getElementName());
          // The qualifier and simple name are joined. For example, "Ljava.lang.String;" gives
          // "java.lang" and "String", so the result is "java.lang.String". An unresolved
          // "QString;" has an empty qualifier and gives just "String".
          jsonField.addProperty("type", (Signature.getSignatureQualifier(f.getTypeSignature()).isEmpty() ? "" : Signature.getSignatureQualifier(f.getTypeSignature()) + ".") + Signature.getSignatureSimpleName(f.getTypeSignature()));
          fieldsArray.add(jsonField);
        }
      }

      // getSuperclass returns null above the root of the hierarchy, which ends the loop.
      currentType = typeHierarchy.getSuperclass(currentType);
    }

    return fieldsArray;
  }

  private JsonArray getBuilderFields(IType type) throws Exception {
    JsonArray fieldsArray = new JsonArray();
    // The methods are read from the outer class, not from the Builder. The method name is used
    // unchanged as the property name.
    IMethod[] methods = type.getMethods();

    for (IMethod m : methods) {
      if (!Flags.isStatic(m.getFlags()) && Flags.isPublic(m.getFlags())
          && !m.isConstructor() && !m.getReturnType().endsWith("$Builder;")
          && m.getNumberOfParameters() == 0) {
        String name = m.getElementName();

        addObjectProperty(fieldsArray, m, name);
      }
    }

    return fieldsArray;
  }

  /**
   * realname keeps the actual method name, for example getFirstName, while name holds the property
   * name shown to callers.
   */
  private void addObjectProperty(JsonArray fieldsArray, IMethod method, String fieldName) throws JavaModelException {
    if (!containsFieldByName(fieldsArray, fieldName)) {
      JsonObject jsonField = new JsonObject();
      jsonField.addProperty("name", fieldName);
      jsonField.addProperty("realname", method.getElementName());

      String returnType = method.getReturnType();
      String typeName = Signature.getSignatureQualifier(returnType);

      if (!typeName.isEmpty()) {
        typeName += ".";
      }

      typeName += Signature.getSignatureSimpleName(returnType);
      jsonField.addProperty("type", typeName);

      fieldsArray.add(jsonField);
    }
  }
}
