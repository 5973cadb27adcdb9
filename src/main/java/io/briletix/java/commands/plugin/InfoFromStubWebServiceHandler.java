/*
 * Describes the methods of a stub class as JSON. fields resolves the unit and builds stubClass
 * from its package and file name. GetMethodsFromCU then walks the first type's methods,
 * translating each return and parameter signature with getTypeTranslate. Parameters that isObject
 * flags are expanded by recursing into the type of the same simple name in the unit, listing its
 * setters and whether its constructor takes arguments. stubClass and indexParams are instance
 * state shared across the recursion, so fields must run before the other methods.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.core.SourceType;

public class InfoFromStubWebServiceHandler {
	/**
	 * Built in fields from the first package declaration and the file name; for example, package
	 * com.x and MyStub.java give com.x.MyStub, which getTypeTranslate prefixes to non-java types.
	 */
	private String stubClass;

	/**
	 * Running counter appended to parameter names, reset at each fields call and shared by nested
	 * calls, so suffixes keep rising across the whole result (for example arg00, then arg11).
	 */
	private int indexParams=0;
	public Object fields(List<Object> arguments) throws Exception {

		final String projectName = (String) arguments.get(0);
		final String fullPackageName = (String) arguments.get(1);
		indexParams=0;
		final IJavaProject javaProject = JdtUtils.getJavaProject(projectName);
		final ICompilationUnit cu = JdtUtils.getCompilationUnit(javaProject, fullPackageName);

		JsonObject result = new JsonObject();
		SourceType sourceType = (SourceType) cu.getAllTypes()[0];
		stubClass = cu.getPackageDeclarations()[0].getElementName() + "." + cu.getElementName().replace(".java", "");
		result.add("methods", GetMethodsFromCU(cu, sourceType, false));
		result.addProperty("stubClass", stubClass);
		return  result;
	}

	public JsonArray GetMethodsFromCU(ICompilationUnit cu, SourceType sourceType, boolean isInnerClass) throws Exception {

		List<String> methodsFromAxis = new ArrayList<String>(){
			private static final long serialVersionUID = 1L;

			{
				add("getUniqueSuffix");
				add("populateAxisService");
				add("populateFaults");
				add("optimizeContent");
				add("toOM");
				add("toEnvelope");
				add("fromOM");
			}
		};

		JsonArray methods = new JsonArray();
		for (IMethod m : sourceType.getMethods()) {
			// Skips constructors, names starting with "start", the names listed above, and, for
			// nested parameter types, anything that is not a setter.
			if(m.isConstructor() || m.getElementName().startsWith("start") || methodsFromAxis.contains(m.getElementName()) || ((isInnerClass && !m.getElementName().startsWith("set")))){
				continue;
			}
			JsonObject method = new JsonObject();
			method.addProperty("methodName", m.getElementName());
			method.addProperty("returnType", getTypeTranslate(m.getReturnType()));

			JsonArray parameters = new JsonArray();
			for (ILocalVariable param : m.getParameters()) {
				JsonObject parameter = new JsonObject();
				parameter.addProperty("isObject", isObject(param.getTypeSignature()));
				parameter.addProperty("type",getTypeTranslate(param.getTypeSignature()));
				if(isInnerClass && m.getElementName().startsWith("set")){
					String paramNameSameMethodName= m.getElementName().replace("set","");
					// Setter names give the parameter name: setCity becomes city, and the counter
					// is added only for object types, for example city3.
					paramNameSameMethodName= Character.toLowerCase(paramNameSameMethodName.charAt(0)) + paramNameSameMethodName.substring(1);
					if(isObject(param.getTypeSignature())){
						parameter.addProperty("name", paramNameSameMethodName+(indexParams++));
					}else{
						parameter.addProperty("name", paramNameSameMethodName);
					}
				}else{
					parameter.addProperty("name", param.getElementName()+(indexParams++));
				}

				if(isObject(param.getTypeSignature())){
					// The simple name is the last dot-separated segment, so com.x.MyStub.Address
					// gives Address, which is compared against every type in the unit.
					String[] innerClass = (parameter.get("type").getAsString().replace(".","/").split("/"));
					for(IType type: cu.getAllTypes()){
						if(type.getElementName().equals(innerClass[innerClass.length-1])){
						   SourceType paramObj= (SourceType) type;
						   // The nested call passes isInnerClass as true, so only the parameter
						   // type's setters are listed.
						   JsonArray paramMethods = GetMethodsFromCU(cu, paramObj, true);
						   parameter.add("methods", paramMethods);
                           parameter.addProperty("hasArgumentsInConstructor", checkHasArgumentsInConstrutor(paramObj));
						   break;
						}
					}
				}

				parameters.add(parameter);
			}
			method.add("parameters", parameters);
			methods.add(method);
		}
		return methods;
	}

	/**
	 * The first constructor found decides the result, and a type that declares no constructor
	 * reports false.
	 */
	public boolean checkHasArgumentsInConstrutor(SourceType paramObj) throws JavaModelException{
        boolean result= false;

		for (IMethod m : paramObj.getMethods()) {
			if(m.isConstructor() ){
				result= m.getParameters().length > 0;
				break;
			}
        }

        return result;
    }

	/**
	 * Returns false for translated names in java.math, java.lang or java.util, so "I"
	 * (java.lang.Integer) is false while "QAddress;" (com.x.MyStub.Address) is true.
	 */
	public boolean isObject(String typeSignature) {
		List<String> primitives = new ArrayList<String>() {{
			add("byte");
			add("char");
			add("double");
			add("float");
			add("int");
			add("long");
			add("short");
			add("boolean");
		}};
		String signature = getTypeTranslate(typeSignature);
		if (primitives.contains(signature)) {
			return false;
		}

		if (signature.startsWith("java.math") || 
			signature.startsWith("java.lang") || 
			signature.startsWith("java.util")) {
			return false;
		}

		return true;
	}

	/**
	 * Strips up to two leading [ into [] suffixes. Q or L signatures lose the marker and semicolon
	 * and gain the stubClass prefix unless they are already in java.math, java.lang or java.util,
	 * or contain stubClass. Single-letter base types map to java.lang wrappers. With stubClass
	 * com.x.MyStub, "[QFoo;" becomes com.x.MyStub.Foo[] and "[[I" becomes java.lang.Integer[][].
	 */
	public String getTypeTranslate(String typeSignature) {
		String array = "";
		if (typeSignature.startsWith("[[")) {
			array = "[][]";
			typeSignature = typeSignature.substring(2);
		} else if (typeSignature.startsWith("[")) {
			array = "[]";
			typeSignature = typeSignature.substring(1);
		}
		String translated = "";
		if (typeSignature.startsWith("Q") || typeSignature.startsWith("L")) {
			translated = typeSignature.substring(1).replace(";", "");
			if (translated.startsWith("java.math") || 
				translated.startsWith("java.lang") || 
				translated.startsWith("java.util") || 
				translated.contains(stubClass)) {
			} else {
				translated = stubClass + "." + translated;
			}
		} else {
			switch (typeSignature) {
				case "B":
					translated = "java.lang.Byte";
					break;
				case "S":
					translated = "java.lang.Short";
					break;
				case "I":
					translated = "java.lang.Integer";
					break;
				case "J":
					translated = "java.lang.Long";
					break;
				case "F":
					translated = "java.lang.Float";
					break;
				case "D":
					translated = "java.lang.Double";
					break;
				case "C":
					translated = "java.lang.Character";
					break;
				case "Z":
					translated = "java.lang.Boolean";
					break;
				case "T":
					translated = typeSignature.substring(1).replace(";", "");
					break;
				// Any other signature, such as V, passes through unchanged.
				default:
					translated = typeSignature;
					break;
			}
		}
		return translated + array;
	}
}
