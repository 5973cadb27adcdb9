package io.briletix.java.commands.plugin.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchRequestor;

/***
 * Collects Cronapi Annotations from classes.
 *
 */
public class CronapiCollector extends SearchRequestor {

	private static final Logger logger = Logger.getLogger("briletix");
	/**
	 * Non-greedy, so "{{a}} and {{b}}" yields the two keys "a" and "b" rather than one span.
	 */
	private static final Pattern i18nPattern = Pattern.compile("\\{\\{(.*?)}}");
	private static final String ANNOTATION_CRONAPI_METADATA = "CronapiMetaData";
	private static final String ANNOTATION_CRONAPI_PARAM_METADATA = "ParamMetaData";
	
	private final JsonArray missingTranslations = new JsonArray();
	private final JsonArray cronapi = new JsonArray();
	private final String locale;
	/**
	 * One properties file per package fragment root, so each root's i18n file is read at most once
	 * per collector.
	 */
	private final Map<IPackageFragmentRoot, Properties> i18nCache = new HashMap<>();

	public CronapiCollector(String locale) {
		this.locale = locale;
	}

	public JsonArray getMissingTranslations() {
		return missingTranslations;
	}

	@Override
	public void acceptSearchMatch(SearchMatch searchMatch) throws CoreException {
		Object element = searchMatch.getElement();
		// Searchmatch may be a Field, method, constructor or another annotation
		// we only support classes directly
		if (!(element instanceof IType)) {
			return;
		}
		IType type = (IType) element;
		JsonElement jsonType = this.collectType(type);
		if (jsonType != null) {
			cronapi.add(jsonType);
		}
	}

	/**
	 * Replaces every {{key}} in s with its value from i18n/Messages_<locale>.properties in the
	 * same root. Unknown keys are recorded as missing and left as the bare key text without
	 * braces.
	 */
	private String translate(String s, IPackageFragment packageFragment) {
		IPackageFragmentRoot packageFragmentRoot = null;
		if (packageFragment.getParent() instanceof IPackageFragmentRoot) {
			packageFragmentRoot = (IPackageFragmentRoot) packageFragment.getParent();
		} else {
			logger.log(Level.SEVERE, "Cannot find IPackageFragmentRoot");
		}
		final Properties i18n;
		// Without a root there is nowhere to look. Empty properties make every key fall back to
		// its own text.
		if (packageFragmentRoot == null) {
			// Create empty properties without ever caching them
			i18n = new Properties();
		} else if (this.i18nCache.containsKey(packageFragmentRoot)) {
			i18n = this.i18nCache.get(packageFragmentRoot);
		} else {
			i18n = new Properties();
			// Read Properties File:
			try {
				String i18nFileName = "Messages_" + this.locale + ".properties";
				IPackageFragment i18nPackage = packageFragmentRoot.getPackageFragment("i18n");
				IResource i18nResource = Arrays.stream(i18nPackage.getNonJavaResources()).filter(e -> e instanceof IResource)
						.map(e -> (IResource) e).filter(e -> e.getName().equals(i18nFileName)).findFirst().orElse(null);
				if (i18nResource != null) {
					try (InputStream i18nStream = new FileInputStream(i18nResource.getRawLocation().toFile())) {
						i18n.load(i18nStream);
					}
				}
				// Cached even when the file is absent, so a missing file is not searched for
				// again. On an exception nothing is cached and the next call retries.
				this.i18nCache.put(packageFragmentRoot, i18n);
			} catch (JavaModelException | IOException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		Matcher matcher = i18nPattern.matcher(s);
		StringBuffer buffer = new StringBuffer();
		while (matcher.find()) {
			String term = matcher.group(1);
			String translated = "";
			if (i18n.containsKey(term)) {
				translated = i18n.getProperty(term);
			} else {
				// Keys are appended each time they miss, so the list can hold duplicates.
				this.missingTranslations.add(term);
			}
			// A key that is present with an empty value also falls back to the key text.
			if (translated.isEmpty()) {
				translated = term;
			}
			// quoteReplacement keeps '$' and '\' in translations from being read as group
			// references.
			matcher.appendReplacement(buffer, Matcher.quoteReplacement(translated));
		}
		matcher.appendTail(buffer);
		return buffer.toString();
	}

	/**
	 * Collects JSON information from the given class. If the class does not have a
	 * Cronapi Annotation, this function returns null. In translates localization
	 * keys in the Java class to their translated values.
	 *
	 * @param type The type to collect information from.
	 * @return The collected JSON Object.
	 * @throws JavaModelException if this element does not exist or if an exception
	 *                            occurs while accessing its corresponding resource.
	 */
	private JsonElement collectType(IType type) throws JavaModelException {
		// Check if the class has the annotation.
		IAnnotation cronapiMetaData = type.getAnnotation(ANNOTATION_CRONAPI_METADATA);
		if (cronapiMetaData == null || !cronapiMetaData.exists()) {
			return null;
		}
		JsonObject jsonType = new JsonObject();
		String i18nType = type.getFullyQualifiedName();
		
		// An explicit categoryName or category wins. Otherwise the key "{{<FQN>.Name}}" is used,
		// and translate resolves it.
		String typeName = Arrays.stream(cronapiMetaData.getMemberValuePairs())
				.filter(e -> e.getMemberName().equals("categoryName") || e.getMemberName().equals("category")).map(e -> e.getValue().toString()).findFirst()
				.orElse("{{" + i18nType + ".Name}}");
		String typeDescription = Arrays.stream(cronapiMetaData.getMemberValuePairs())
				.filter(e -> e.getMemberName().equals("description")).map(e -> e.getValue().toString()).findFirst()
				.orElse("{{" + i18nType + ".Description}}");
		typeName = this.translate(typeName, type.getPackageFragment());
		typeDescription = this.translate(typeDescription, type.getPackageFragment());
		

		// Retrieve all methods of the type
		for (IMethod method : type.getMethods()) {
			this.collectMethod(method, i18nType);
		}
		return jsonType;
	}

	/**
	 * Collects JSON information from the given method. If the method does not have a
	 * Cronapi Annotation, this function returns null. In translates localization
	 * keys in the Java class to their translated values.
	 *
	 * @param method The method to collect information from.
	 * @param i18nType Fully qualified name of the java class which contains the method. 
	 * @return The collected JSON Object.
	 * @throws JavaModelException if this element does not exist or if an exception
	 *                            occurs while accessing its corresponding resource.
	 */
	private JsonElement collectMethod(IMethod method, String i18nType) throws JavaModelException {
		// Check if the method has the annotation.
		IAnnotation cronapiMetaData = method.getAnnotation(ANNOTATION_CRONAPI_METADATA);
		if (cronapiMetaData == null || !cronapiMetaData.exists()) {
			return null;
		}
		JsonObject jsonMethod = new JsonObject();
		// Keys use the simple method name, so overloaded methods share the same i18n keys.
		String i18nMethod = i18nType + ".Method." + method.getElementName();
		
		String methodName = Arrays.stream(cronapiMetaData.getMemberValuePairs()).filter(e -> e.getMemberName().equals("name"))
				.map(e -> e.getValue().toString()).findFirst().orElse("{{" + i18nMethod + ".Name}}");
		String methodDescription = Arrays.stream(cronapiMetaData.getMemberValuePairs())
				.filter(e -> e.getMemberName().equals("description")).map(e -> e.getValue().toString()).findFirst()
				.orElse("{{" + i18nMethod + ".Description}}");
		methodName = this.translate(methodName, method.getDeclaringType().getPackageFragment());
		methodDescription = this.translate(methodDescription, method.getDeclaringType().getPackageFragment());
		
		// Retrieve all parameters of the method
		for (ILocalVariable parameter : method.getParameters()) {
			this.collectParameter(parameter, i18nMethod);
		}
		return jsonMethod;
	}

	/**
	 * Collects JSON information from the given parameter. In translates localization
	 * keys in the Java class to their translated values.
	 *
	 * @param parameter the parameter to collect information from.
	 * @param i18nMethod Fully qualified name of the java method which contains the parameter. 
	 * @return The collected JSON Object.
	 * @throws JavaModelException if this element does not exist or if an exception
	 *                            occurs while accessing its corresponding resource.
	 */
	private JsonElement collectParameter(ILocalVariable parameter, String i18nMethod) throws JavaModelException {
		JsonObject jsonParameter = new JsonObject();
		// Example key: "a.B.Method.sum.Parameter.x.Description".
		String i18nParameter = i18nMethod + ".Parameter." + parameter.getElementName();
		String parameterDescription = "{{" + i18nParameter + ".Description}}";
		IAnnotation cronapiMetaData = parameter.getAnnotation(ANNOTATION_CRONAPI_PARAM_METADATA);
		if (cronapiMetaData != null && cronapiMetaData.exists()) {
			parameterDescription = Arrays.stream(cronapiMetaData.getMemberValuePairs())
					.filter(e -> e.getMemberName().equals("description")).map(e -> e.getValue().toString()).findFirst()
					.orElse(parameterDescription);
		}
		parameterDescription = this.translate(parameterDescription, parameter.getDeclaringMember().getDeclaringType().getPackageFragment());
		return jsonParameter;
	}

}
