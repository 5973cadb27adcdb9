/*
 * Describes the fields of the first type in a compilation unit as JSON. For each field it records
 * the name, the readable and raw type signatures and the access modifier. It also records the
 * getter and setter names from GetterSetterUtil and whether matching methods exist in the
 * declaring type.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.briletix.java.commands.plugin.util.GetterSetterUtil;
import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.List;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class FieldsFromClassHandler {
    /**
     * Empty parameter list used when looking up a getter, which takes no arguments.
     */
    private final String[] EMPTY_STRINGS= new String[0];

	public Object fields(List<Object> arguments) throws Exception {

		final String projectName = (String) arguments.get(0);
		final String fullPackageName = (String) arguments.get(1);
		final IJavaProject javaProject = JdtUtils.getJavaProject(projectName);

		JsonArray jsonArray= new JsonArray();

		final ICompilationUnit cu = JdtUtils.getCompilationUnit(javaProject, fullPackageName);
		// Only the first top-level type is read, other types in the unit are ignored, and a unit
		// with no type throws here.
		IField[] fields = cu.getTypes()[0].getFields();

		for (IField field : fields) {
			JsonObject jsonObject = new JsonObject();
			jsonObject.addProperty("name", field.getElementName());
			// Signature.toString turns a signature such as "QString;" into "String", while
			// typeSignature keeps the raw form.
			jsonObject.addProperty("type", Signature.toString(field.getTypeSignature()));
			jsonObject.addProperty("typeSignature", field.getTypeSignature());

			jsonObject.addProperty("accessModify", getAccessModify(field));
			jsonObject.addProperty("setterName", GetterSetterUtil.getSetterName(field, null));
			jsonObject.addProperty("getterName", GetterSetterUtil.getGetterName(field, null));
			jsonObject.addProperty("hasSetterName", GetMethodAssociated(field, true));
			jsonObject.addProperty("hasGetterName", GetMethodAssociated(field, false));

			jsonArray.add(jsonObject);
		}
		return jsonArray;
	}

    /**
     * A setter is looked up with one parameter of the field's exact type signature and a getter
     * with none; the result only says whether findMethod returned a method.
     */
    private boolean GetMethodAssociated(IField field, boolean isSetter) throws IllegalArgumentException, JavaModelException {
        String methodToSearch="";
        IMethod methodExist=null;
        if(isSetter){
            methodToSearch = GetterSetterUtil.getSetterName(field, null);
            methodExist = GetterSetterUtil.findMethod(methodToSearch, new String[]{field.getTypeSignature()},
                false, field.getDeclaringType());
        }else{
            methodToSearch = GetterSetterUtil.getGetterName(field, null);
            methodExist = GetterSetterUtil.findMethod(methodToSearch, EMPTY_STRINGS,
                false, field.getDeclaringType());
        }

        if(methodExist != null){
            return true;
        }

        return false;
    }

	/**
	 * Masks off every flag except public, protected and private, so a private static final field
	 * yields "private" and a package-private one yields an empty string.
	 */
	private String getAccessModify(IField field) throws JavaModelException {
		return Flags.toString(field.getFlags() & (Flags.AccPublic | Flags.AccProtected | Flags.AccPrivate));
	}

}
