/*
 * Static pass-throughs to JDT helpers: accessor names come from the internal code-manipulation
 * GetterSetterUtil, and method lookup comes from JavaModelUtil.
 */
package io.briletix.java.commands.plugin.util;

import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.corext.util.JavaModelUtil;

/**
 * Getter and setter names of fields, as JDT names them (jdt.core.manipulation).
 */
public class GetterSetterUtil {

	/**
	 * The JDT helper computes the name, and excludedNames is handed on unchanged.
	 */
	public static String getSetterName(IField field, String[] excludedNames) throws JavaModelException {
		return org.eclipse.jdt.internal.corext.codemanipulation.GetterSetterUtil.getSetterName(field, excludedNames);
	}

	public static String getGetterName(IField field, String[] excludedNames) throws JavaModelException {
		return org.eclipse.jdt.internal.corext.codemanipulation.GetterSetterUtil.getGetterName(field, excludedNames);
	}

	/**
	 * The name, parameter type signatures and constructor flag go unchanged to
	 * JavaModelUtil.findMethod on the given type.
	 */
	public static IMethod findMethod(String name, String[] paramTypes, boolean isConstructor, IType type)
			throws JavaModelException {
		return JavaModelUtil.findMethod(name, paramTypes, isConstructor, type);
	}
}
