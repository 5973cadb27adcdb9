/*
 * Builds a JSON catalogue of callable functions for a project from two sources. The first is Java
 * types that carry the metadata annotation, which the JDT search engine finds. The second is
 * JavaScript or TypeScript files under the web context folders, where regular expressions find
 * function definitions and the JSDoc block before each one describes it. listMetaDataMethods
 * returns a cached array from the static API_CACHE or builds one by running the JavaScript and/or
 * Java collectors. The Java collector searches twice: first to load translation property files
 * into a map local to the call, then to emit one entry per annotated method. The prefix and
 * file-name setters only matter when an array is built, not when one is served from the cache.
 */
package io.briletix.java.commands.plugin.util;

import io.briletix.i18n.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IAnnotatable;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.core.ResolvedBinaryType;
import org.eclipse.jdt.internal.core.ResolvedSourceType;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.rap.json.JsonArray;
import org.eclipse.rap.json.JsonObject;

public class CronapiManager {
	/**
	 * getAnnotation tries this name with the "cronapi." part removed first, then the full name, so
	 * both imported and fully written annotations are found.
	 */
	public static final String ANNOTATION_CRONAPI = "cronapi.CronapiMetaData";
	public static final String ANNOTATION_CRONAPI_PARAM_METADATA = "cronapi.ParamMetaData";
	/**
	 * Stripped from string annotation values, e.g. "cronapi.CronapiMetaData.CategoryType.TEXT"
	 * becomes "CategoryType.TEXT".
	 */
	private static final String CRONAPIMETADATA_NAMESPACE = ANNOTATION_CRONAPI+".";
	/**
	 * Folder holding the message bundles, both inside jars and under the project's src/main/java.
	 */
	private static final String PATH_I18N = "cronapi/i18n";
	/**
	 * Used as the only web context when the constructor gets an empty array.
	 */
	private static final String PATH_WEBAPP = "src/main/webapp";
	/**
	 * Formatted with the language, e.g. "en_US" gives "Messages_en_US.properties".
	 */
	private static final String PROPERTY_FILE_NAME = "Messages_%s.properties";
	/**
	 * Resolved next to each script with the lowercased language, e.g. "pt_BR" gives
	 * "i18n/locale_pt_br.json".
	 */
	private static final String PATH_I18N_JSON_LOCALE = "i18n/locale_%s.json";

	private static final Logger logger = Logger.getLogger("briletix");
	//project_webContext_language_codeType_context_functionType
	public static Map<String, JsonArray> API_CACHE = new ConcurrentHashMap<>();

	private ProjectInfo projectInfo;
	private final IJavaProject javaProject;
	private final String language;
	private final String codeType;
	private final String[] webContext;
	private final String functionType;
	private final String projectName;
  /**
   * Substring a file name must contain for the file to be scanned as a script.
   */
  private String cronapiJsFile = "cronapi.";
  /**
   * Namespace at the start of assignments such as "cronapi.util.sum = function(...)"; it is also
   * used to find namespace objects whose JSDoc gives category data.
   */
  private String prefixPackage = "cronapi";

	
	
	/**
	 * webContext must not be null, since its length is read; an empty array falls back to the
	 * default web folder, so webContext[0] always exists later.
	 */
	public CronapiManager(ProjectInfo projectInfo, String projectName, IJavaProject javaProject, String language, String codeType, String[] webContext, String functionType) {
	  this.projectInfo = projectInfo;
	  this.javaProject = javaProject;
	  this.projectName = projectName;
	  this.language = language;	  
	  this.codeType = codeType;
	  this.functionType = functionType;
	  if (webContext.length == 0) {
	    webContext = new String[] { PATH_WEBAPP };
    }
	  
	  this.webContext = webContext;
	}
	
  public void setCronapiJsFile(String cronapiJsFile) {
    this.cronapiJsFile = cronapiJsFile;
  }
  
  public void setPrefixPackage(String prefixPackage) {
    this.prefixPackage = prefixPackage;
  }
  
	/**
	 * Any context path containing "mobileapp" makes the whole request mobile ("M"); otherwise it
	 * is web ("W"), and this letter is part of the cache key.
	 */
	public JsonArray listMetaDataMethods() throws Exception {
    String contextType = "W";
	  for (String context : Arrays.asList(this.webContext)) {
	    if (context.contains("mobileapp")) {
	      contextType = "M";
	    }
	  }
	  
	  // Example: project "app", contexts {"src/main/webapp"}, language "en_US", codeType null,
	  // functionType "function" gives "app_src/main/webapp_en_US_W_function"; codeType adds its
	  // own "_" segment only when set.
	  String cacheKey = projectName + "_" + String.join(",", webContext) + "_" + language + ((codeType == null) ? "" : ("_" + codeType)) + "_" + contextType + "_" + functionType;
	  // A first read without locking serves the common cached case quickly.
	  JsonArray functions = API_CACHE.get(cacheKey);
	
	  if (functions != null) {
	    return functions;
	  }
	  
	  // The key is read again under the lock, so two threads that both missed above do not build
	  // the same array twice.
	  synchronized (API_CACHE) {
	    functions = API_CACHE.get(cacheKey);
	  
	    if (functions != null) {
	      return functions;
	    }
	  
  		// Called before any text is resolved, so it runs with the requested language selected.
  		Messages.set(language);
  
  		functions = new JsonArray();
  
  
  		// A null codeType means both languages are collected; JavaScript entries come first in the
  		// array.
  		if ("javascript".equals(codeType) || codeType == null) {
  			fillAllFunctionsJavascript(functions, this.webContext[0]);
  		}
  
  		if ("java".equals(codeType) || codeType == null) {
  			// Java entries come from the whole project, then multilayer script functions from
  			// every web context are appended.
  			fillAllFunctionsJava(functions, this.webContext[0]);
  			fillMultiLayerFunctions(functions, this.webContext);
  		}
      
      API_CACHE.put(cacheKey, functions);
  
      return functions;
	  }
  }

  /**
   * Collects script functions from all contexts into a scratch array, so duplicate names are
   * skipped only within that array. It then copies into the result only those whose "multilayer"
   * flag is true. Every script entry sets that flag, so the lookup never sees a missing key.
   */
  private void fillMultiLayerFunctions(JsonArray functions, String[] webContext) throws Exception {
    JsonArray multiLayerFunctions = new JsonArray();
    
    for (String item : webContext) {
      fillAllFunctionsJavascript(multiLayerFunctions, item);
    }
    
    multiLayerFunctions.forEach((json)-> {
      if (json.asObject().get("multilayer").asBoolean()) {
        functions.add(json);
      }
    });
  }
	
	/**
	 * Used for jar paths reported by binary types, which are absolute file-system paths.
	 */
	private File findFile(String path) {
		return new File(path);
	}

	/**
	 * The path is relative to the project's src/main/java folder, e.g.
	 * "cronapi/i18n/Messages_en.properties"; returns null when no such file exists.
	 */
	private File getFileInSrcPath(String classSourcePath) {
		File file = new File(projectInfo.absolutePath, "src/main/java" + File.separator + classSourcePath);
		if (file.exists()) {
			return file;
		}
		return null;
	}
	
	/**
	 * Falls back to UTF-8 when the project charset cannot be read or is unset, so callers always
	 * get a usable name for Charset.forName.
	 */
	private String getCharset() {
	  String charset = null;
	   
	  try {
	    charset = this.javaProject.getProject().getDefaultCharset();
    } catch (CoreException e) {
      logger.log(Level.SEVERE, e.getMessage(), e);
    }
	  
	  if (charset == null) {
	    charset = "UTF-8";
	  }
	  
	  return charset;
	}
	
	/**
	 * If the context folder is not a member of the project, nothing is added. Otherwise the two
	 * collected lists stay aligned by index, which bindClientProperties relies on.
	 */
	private void fillAllFunctionsJavascript(JsonArray functions, String webContext) throws Exception {
	  List<IFile> cronapiFiles = new ArrayList<>();
	  List<JsonObject> jsonTranslateFiles = new ArrayList<>();
	  
    IPath pathWebApp = new Path(webContext);
    
    if (this.javaProject.getProject().findMember(pathWebApp) != null) {
      IContainer webApp = (IContainer) this.javaProject.getProject().findMember(pathWebApp);	
      
      fillCronapiJsFilesAndTranslateJsonFiles(webApp, cronapiFiles, jsonTranslateFiles);
      
      bindClientProperties(cronapiFiles, functions, jsonTranslateFiles, webApp.getFullPath().toString());
	  }
	}
	
	/**
	 * Both searches below use the same pattern and scope. The first only fills cacheProperties, so
	 * that during the second any method can fall back to keys from property files loaded for other
	 * types.
	 */
	private void fillAllFunctionsJava(JsonArray functions, String webContext) throws Exception {
	    IPackageFragment[] packages = null;
	    
	    try {
    	    packages = this.javaProject.getPackageFragments();
	    } catch (JavaModelException e) {
	      logger.log(Level.SEVERE, e.getMessage(), e);
	    }
	    
			// Matches references to the metadata annotation type, so each match is a class or
			// member annotated with it.
			SearchPattern pattern = SearchPattern.createPattern(ANNOTATION_CRONAPI, IJavaSearchConstants.ANNOTATION_TYPE,
					IJavaSearchConstants.ANNOTATION_TYPE_REFERENCE, SearchPattern.R_EQUIVALENT_MATCH);
			IJavaSearchScope scope = SearchEngine.createJavaSearchScope(packages);
			// Keys are either a jar path or a source-relative bundle path; the map lives only for
			// this call and is shared by both requestors.
			final Map<String, Properties> cacheProperties = new HashMap<>();

			SearchRequestor requestorFindProperties = new SearchRequestor() {
				@Override
				public void acceptSearchMatch(SearchMatch match) throws JavaModelException {
					// Source matches are mapped to the first type of their compilation unit; other
					// element kinds yield null and are ignored.
					IType type = CronapiManager.getITypeFromMatch(match);

					if (type != null) {
						try {
							addCurrentProperty(type);
						} catch (Exception e) {
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}

				private void addCurrentProperty(IType classType) throws Exception {
					// Binary types read their bundle from their own jar, trying cronapi/i18n first
					// and then a top-level i18n folder; each jar is opened at most once per call.
					if (classType instanceof ResolvedBinaryType) {
						String path = ((ResolvedBinaryType) classType).getPath().toString();
						if (!cacheProperties.containsKey(path)) {
							File file = findFile(path);
							try (JarFile jarFile = new JarFile(file)) {
								//verify namespace cronapi/i18n
								JarEntry jarEntry = jarFile.getJarEntry(PATH_I18N + "/" + String.format(PROPERTY_FILE_NAME, language));
	
								if (jarEntry == null) {
									//verify namespace i18n
									jarEntry = jarFile.getJarEntry("i18n" + "/" + String.format(PROPERTY_FILE_NAME, language));
								}
	
								if (jarEntry != null) {
									Properties currentProperties = new Properties();
	
									try (InputStream in = jarFile.getInputStream(jarEntry)) {
                    // Same null-to-UTF-8 fallback as getCharset, but a CoreException here goes to
                    // the catch in acceptSearchMatch and stops loading for this type only.
                    String charset = javaProject.getProject().getDefaultCharset();
                    
                    if (charset == null) {
                      charset = "UTF-8";
                    }
                    
                    currentProperties.load(new InputStreamReader(in, Charset.forName(charset)));
										cacheProperties.put(path, currentProperties);
									}
								}
							}
						}
					} else {
						// Source types load the project-wide bundle and a bundle beside their
						// package. For type "com.acme.Tools" and language "en", the second path is
						// "com/acme/i18n/Messages_en.properties".
						String path = PATH_I18N + "/" + String.format(PROPERTY_FILE_NAME, language);
						addInCacheIfNotNull(path);
						String[] nameSpace = classType.getFullyQualifiedName().split(Pattern.quote("."));
						path = "";
						for(int i = 0; i <  nameSpace.length-1; i++) {
							path += String.format("%s/", nameSpace[i]);
						}
						path += String.format("i18n/%s", String.format(PROPERTY_FILE_NAME, language));
						addInCacheIfNotNull(path);
					}
				}

				// Skips paths already loaded and silently ignores bundles that do not exist.
				private void addInCacheIfNotNull(String path) throws FileNotFoundException, IOException {
					if(!cacheProperties.containsKey(path)) {
						File fileMessage = getFileInSrcPath(path);
						if(fileMessage != null && fileMessage.exists()) {
							Properties currentProperties = new Properties();
							try (InputStream in = new FileInputStream(fileMessage)) {
								currentProperties.load(new InputStreamReader(in, Charset.forName(getCharset())));
								cacheProperties.put(path, currentProperties);
							}
						}
					}
				}
			};

			SearchEngine searchEngineProperties = new SearchEngine();
			searchEngineProperties.search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() }, scope, requestorFindProperties, null);

			SearchRequestor requestor = new SearchRequestor() {
				// State shared across matches: defineCurrentProperty replaces it before a method's
				// texts are read, and getTranslateFromProperty reads it, so that order must hold.
				Properties currentProperties = new Properties();

				@Override
				public void acceptSearchMatch(SearchMatch match) throws JavaModelException {
					IType type = CronapiManager.getITypeFromMatch(match);

					if (type != null) {
						try {
							IMethod[] methods = type.getMethods();
							String fullyQualifiedName = type.getFullyQualifiedName();

							// Any exception for one type is logged, and the search continues with
							// the next match.
							fillCronapiJavaMethods(type, methods, fullyQualifiedName);
						} catch (Exception e) {
							logger.log(Level.SEVERE, e.getMessage(), e);
						}
					}
				}

				// Joins the signature's qualifier and simple name and drops generic arguments. For
				// example, "Ljava.util.List<Ljava.lang.String;>;" gives "java.util.List", and a
				// primitive with an empty qualifier gives just its simple name.
				private String getRawType(String typeSignature) {
					String rawType = Signature.getSignatureQualifier(typeSignature);

					if (!rawType.isEmpty()) {
						rawType += ".";
					}

					rawType += Signature.getSignatureSimpleName(typeSignature).split("<")[0];

					return rawType;
				}

				// For each method, the class annotation and property set are looked up again. A
				// method is emitted only when it has the annotation, its "type" equals the
				// requested functionType, and its platform is empty, the project type is unknown,
				// or the project type contains it.
				private void fillCronapiJavaMethods(IType classType, IMethod[] methods, String fullyQualifiedName) throws Exception {
					for (IMethod method : methods) {
						IAnnotation classAnnotation = getAnnotation(classType, ANNOTATION_CRONAPI);
						IAnnotation methodAnnotation = getAnnotation(method, ANNOTATION_CRONAPI);

						defineCurrentProperty(classType);

						if ((methodAnnotation != null) && methodAnnotation.exists() && (getAnnotationValue(methodAnnotation, "type", "function").equals(functionType))) {
							String nameMethod = method.getElementName();
							String returnType = method.getReturnType();
							String platform = getAnnotationValue(methodAnnotation, "platform", "").toString();
							if(platform.isEmpty() || projectInfo.projectType == null || projectInfo.projectType.contains(platform)) {
								String i18nType = method.getDeclaringType().getFullyQualifiedName();
								String i18nMethod = i18nType + ".Method." + method.getElementName();

								String categoryName = getAnnotationValue(classAnnotation, "categoryName", "").toString();
								String category = getAnnotationValue(classAnnotation, "category", "CategoryType.OTHER").toString();
								String description = getAnnotationValue(methodAnnotation, "description", "").toString();
								String friendlyName = getAnnotationValue(methodAnnotation, "name", "").toString();
								String help = getAnnotationValue(methodAnnotation, "help", "").toString();
								String helpTemplate = getAnnotationValue(classAnnotation, "helpTemplate", "").toString();

								// Unset texts become translation keys, e.g. method sum of
								// com.acme.Tools gets "{{com.acme.Tools.Method.sum.Name}}".
								if (categoryName.isEmpty()) {
									categoryName = "{{" + i18nType + ".Name}}";
								}

								if (friendlyName.isEmpty()) {
									friendlyName = "{{" + i18nMethod + ".Name}}";
								}

								if (description.isEmpty()) {
									description = "{{" + i18nMethod + ".Description}}";
								}

								JsonObject jsonMethod = new JsonObject();

								jsonMethod.set("type", getAnnotationValue(methodAnnotation, "type", "function").toString());
								jsonMethod.set("platform", platform);
								jsonMethod.set("name", fullyQualifiedName + "." + nameMethod);
								// Removes the "/<project>/" segment so the path is relative to the
								// project.
								jsonMethod.set("path", method.getPath().toString().replace("/" + javaProject.getElementName() + "/", ""));
								// Array-valued annotation members come back as JsonArray from
								// getAnnotationValue, which is why this cast holds for the default
								// and for set values.
								jsonMethod.set("nameTags", (JsonArray) getAnnotationValue(methodAnnotation, "nameTags", new JsonArray()));
								jsonMethod.set("language", "java");

								jsonMethod.set("returnType", getAnnotationValue(methodAnnotation, "returnType", "ObjectType.VOID").toString());
								jsonMethod.set("returnRawType", getRawType(returnType));
								// "V" is the JVM signature of void, so a void method gets false.
								jsonMethod.set("hasReturn", !returnType.isEmpty() && !returnType.equals("V"));

								// A custom category name replaces the category only while the
								// category is still the default OTHER.
								if (!categoryName.isEmpty() && "CategoryType.OTHER".equals(category)) {
									category = categoryName;
								}
								// Forced translation: even a plain key is looked up, and the raw
								// category stays available in categoryType.
								jsonMethod.set("category", getStringResult(category, true));
								jsonMethod.set("categoryType", category);
								jsonMethod.set("categoryTags", (JsonArray) getAnnotationValue(classAnnotation, "categoryTags", new JsonArray()));
								jsonMethod.set("friendlyName", getStringResult(friendlyName, true));
								jsonMethod.set("description", getStringResult(description, true));
								jsonMethod.set("wizard", getAnnotationValue(methodAnnotation, "wizard", "").toString());
								// These casts expect the annotation member, when present, to be a
								// boolean, as getAnnotationValue returns non-string values
								// unchanged.
								jsonMethod.set("external", (boolean) getAnnotationValue(methodAnnotation, "external", true));
								jsonMethod.set("displayInline", (boolean) getAnnotationValue(methodAnnotation, "displayInline", false));
								jsonMethod.set("arbitraryParams", (boolean) getAnnotationValue(methodAnnotation, "arbitraryParams", false));
								jsonMethod.set("multilayer", (boolean) getAnnotationValue(methodAnnotation, "multilayer", false));
								jsonMethod.set("params", getParams(methodAnnotation, method));
								// An explicit help text wins; otherwise the class template is used
								// with "${nameMethod}" replaced, e.g. "docs#${nameMethod}" becomes
								// "docs#sum".
								if (help.isEmpty() && !helpTemplate.isEmpty()) {
									jsonMethod.set("help", helpTemplate.replace("${nameMethod}", nameMethod));
								} else {
									jsonMethod.set("help", help);
								}

								functions.add(jsonMethod);
							}
						}
					}
				}

				// Always starts from an empty set, so a type without a bundle translates only
				// through other loaded bundles. Source types use only the project-wide bundle
				// here; package-local bundles are reached through tryTranslateFromOtherProperties.
				private void defineCurrentProperty(IType classType) throws Exception {
					currentProperties = new Properties();
					if (classType instanceof ResolvedBinaryType) {

						String path = ((ResolvedBinaryType) classType).getPath().toString();

						if (cacheProperties.containsKey(path)) {
							currentProperties = cacheProperties.get(path);
						} else {
							File file = findFile(path);

							try (JarFile jarFile = new JarFile(file)) {
								JarEntry jarEntry = jarFile.getJarEntry(PATH_I18N + "/" + String.format(PROPERTY_FILE_NAME, language));

								if (jarEntry == null) {
									jarEntry = jarFile.getJarEntry("i18n" + "/" + String.format(PROPERTY_FILE_NAME, language));
								}

								if (jarEntry != null) {
									try (InputStream in = jarFile.getInputStream(jarEntry)) {
										currentProperties.load(new InputStreamReader(in, Charset.forName(getCharset())));

										cacheProperties.put(path, currentProperties);
									}
								}
							}
						}
					} else {
						String path = PATH_I18N + "/" + String.format(PROPERTY_FILE_NAME, language);

						if (cacheProperties.containsKey(path)) {
							currentProperties = cacheProperties.get(path);
						} else {
							File fileMessage = getFileInSrcPath(path);
							if(fileMessage != null && fileMessage.exists()) {
								try (InputStream in = new FileInputStream(fileMessage)) {
									currentProperties.load(new InputStreamReader(in, Charset.forName(getCharset())));
									cacheProperties.put(path, currentProperties);
								}
							}
						}
					}

				}

				// JDT annotation handles are named as written in the source, so the simple name is
				// tried before the qualified one.
				private IAnnotation getAnnotation(IAnnotatable container, String annotationName) {
					IAnnotation annotation = null;

					annotation = container.getAnnotation(annotationName.replace("cronapi.", ""));

					if (annotation == null || !annotation.exists()) {
						annotation = container.getAnnotation(annotationName);
					}

					return annotation;
				}

				// Member names match case-insensitively, and a missing annotation or member yields
				// the default. Strings are translated only if they start with "{{", arrays become
				// JsonArrays of strings, and other values such as booleans pass through unchanged.
				private Object getAnnotationValue(IAnnotation annotation, String name, Object defaultValue) throws JavaModelException {
					if (!annotation.exists()) {
						return defaultValue;
					}

					IMemberValuePair[] annArray = annotation.getMemberValuePairs();

					for (int x = 0; x < annArray.length; x++) {
						if (annArray[x].getMemberName().equalsIgnoreCase(name)) {
							Object result = annArray[x].getValue();

							if (result instanceof String) {
								return getStringResult(result.toString(), false);
							} else if (result instanceof Object[]) {
								JsonArray array = new JsonArray();

								for (Object o : (Object[]) result) {
									array.add(getStringResult(o.toString(), false));
								}

								return array;
							} else {
								return result;
							}
						}
					}
					return defaultValue;
				}

				// Strips the metadata namespace first, so
				// "cronapi.CronapiMetaData.CategoryType.OTHER" is looked up as
				// "CategoryType.OTHER".
				private String getStringResult(String resultAsString, boolean forceTranslate) {
					resultAsString = resultAsString.replace(CRONAPIMETADATA_NAMESPACE, "");

					if (resultAsString.startsWith("{{") || forceTranslate) {
						resultAsString = getTranslateFromProperty(resultAsString);
					}
					return resultAsString;
				}

				// When no bundle changes the text and it looks like a dotted key, the
				// second-to-last segment is shown. For example, "com.acme.Tools.Method.sum.Name"
				// untranslated gives "sum", and "CategoryType.OTHER" gives "CategoryType". Text
				// with spaces, such as "Add two numbers", is returned unchanged.
				private String getTranslateFromProperty(String resultAsString) {
					resultAsString = resultAsString.replace("{{", "").replace("}}","");

					String resultStringOb = resultAsString;

					if (currentProperties.containsKey(resultAsString)) {
						resultAsString = currentProperties.getProperty(resultAsString);
					} else {
						resultAsString = tryTranslateFromOtherProperties(resultAsString);
					}

					if (!resultAsString.equals(resultStringOb) || !resultAsString.matches("^[A-Za-z]+[A-Za-z0-9-_]+\\.[A-Za-z0-9-\\._]*?$")) {
						return resultAsString;
					} else {
						List<String> stringToShow = new ArrayList<>(Arrays.asList(resultAsString.split("\\.")));
						if (stringToShow.size() > 1) {
							return stringToShow.get(stringToShow.size() - 2);
						}
						return resultAsString;
					}
				}

				// Takes the value from the first bundle in cacheProperties that has the key; with
				// a HashMap, which bundle wins when several define the key depends on iteration
				// order.
				private String tryTranslateFromOtherProperties(String resultAsString) {
					StringBuilder sb = new StringBuilder();
					cacheProperties.values().forEach((p) -> {
						if(p.containsKey(resultAsString) && sb.length() == 0) {
							sb.append(p.getProperty(resultAsString));
						}
					});
					return sb.length() > 0 ? sb.toString() : resultAsString;
				}

				// Builds one entry per declared Java parameter. The name comes from the
				// annotation's "params" array by position, overridden by the parameter's own
				// description, or else an i18n key. The type comes from the raw Java type,
				// overridden by "paramsType" by position and then by the parameter's "type".
				private JsonArray getParams(IAnnotation methodAnnotation, IMethod method) throws JavaModelException {

					JsonArray result = new JsonArray();

					JsonArray methodParams = (JsonArray) getAnnotationValue(methodAnnotation, "params", new JsonArray());
					JsonArray paramsType = (JsonArray) getAnnotationValue(methodAnnotation, "paramsType", new JsonArray());

					String i18nType = method.getDeclaringType().getFullyQualifiedName();
					String i18nMethod = i18nType + ".Method." + method.getElementName();

					for (int i = 0; i < method.getNumberOfParameters(); i++) {
						ILocalVariable localVariable = method.getParameters()[i];
						IAnnotation paramAnnotation = getAnnotation(method.getParameters()[i], ANNOTATION_CRONAPI_PARAM_METADATA);

						JsonObject param = new JsonObject();

						String nameDefault = "";

						if (methodParams.size() > i) {
							nameDefault = methodParams.get(i).asString();
						}

						// Parameter keys extend the method key, e.g.
						// "com.acme.Tools.Method.sum.Parameter.a".
						String i18nParameter = i18nMethod + ".Parameter." + method.getParameterNames()[i];
						String description = getAnnotationValue(paramAnnotation, "description", nameDefault).toString();

						if (description.isEmpty()) {
							description = "{{" + i18nParameter + ".Description}}";
						}

						param.add("name", getStringResult(description, true));

						String typeSignature = localVariable.getTypeSignature();

						String rawType = getRawType(typeSignature);
						String typeDefault;

						// Example: an unannotated java.lang.String parameter gets
						// "ObjectType.STRING"; any type not listed falls to the default branch and
						// becomes "ObjectType.OBJECT".
						switch (rawType) {
						case "cronapi.Var":
							typeDefault = "ObjectType.UNKNOWN";
							break;
						case "cronapi.Var[]":
							typeDefault = "ObjectType.UNKNOWN";
							break;
						case "java.lang.String":
							typeDefault = "ObjectType.STRING";
							break;
						case "java.util.Map":
							typeDefault = "ObjectType.MAP";
							break;
						case "java.util.List":
							typeDefault = "ObjectType.LIST";
							break;
						default:
							logger.fine(String.format("Type: %s, method %s, mapping %s as ObjectType.OBJECT", localVariable.getDeclaringMember().getDeclaringType().getFullyQualifiedName(), localVariable.getDeclaringMember().getElementName(), rawType));
							typeDefault = "ObjectType.OBJECT";
							break;
						}

						if(paramsType.size() > i) {
							typeDefault = paramsType.get(i).asString();
						}

						param.add("type", getAnnotationValue(paramAnnotation, "type", typeDefault).toString());
						param.add("rawType", rawType);
						param.add("blockType", getAnnotationValue(paramAnnotation, "blockType", "").toString());
						param.add("defaultValue", getAnnotationValue(paramAnnotation, "defaultValue", "").toString());
						param.add("keys", (JsonArray) getAnnotationValue(paramAnnotation, "keys", new JsonArray()));
						param.add("values", (JsonArray) getAnnotationValue(paramAnnotation, "values", new JsonArray()));

						result.add(param);
					}

					return result;

				}
			};

			SearchEngine searchEngine = new SearchEngine();

			searchEngine.search(pattern, new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() }, scope, requestor, null);
	}

	/**
	 * For a source match the first top-level type of the compilation unit is returned, not
	 * necessarily the matched element itself; binary matches are returned as is.
	 */
	private static IType getITypeFromMatch(SearchMatch match) throws JavaModelException {
		if (match.getElement() instanceof ResolvedSourceType) {
			ResolvedSourceType type = (ResolvedSourceType) match.getElement();

			if (type.getParent() instanceof CompilationUnit) {
				CompilationUnit unit = (CompilationUnit) type.getParent();

				if (unit != null && unit.getTypes().length > 0 && unit.getTypes()[0] instanceof SourceType) {
					SourceType sourceType = (SourceType) unit.getTypes()[0];

					return sourceType;
				}
			}
		} else if (match.getElement() instanceof ResolvedBinaryType) {
			ResolvedBinaryType type = (ResolvedBinaryType) match.getElement();

			return type;
		}
		return null;
	}
	
	/**
	 * Reads the file's bytes from disk and decodes them with the project charset.
	 */
	private String getFileContent(IFile file) throws Exception {
		File osFile = file.getLocation().toFile();
		final byte[] bytes = Functions.getBytesFromFile(osFile.getAbsolutePath());

		String content = new String(bytes, getCharset());
		return content;
	}

  /**
   * Searches the serialized array for the text "name":"<name>", so any object in it with that
   * name, nested parameter entries included, counts as a match.
   */
  private Boolean existFunction(JsonArray array, String name) {
    String object = "\"name\":\"" + name + "\"";
    Boolean bool = array.toString().contains(object);
    
    return bool;
  }
  
	/**
	 * cronapiFiles and jsonTranslateFiles are parallel: the locale JSON for a script sits at the
	 * same index, and it may be null.
	 */
	private void bindClientProperties(List<IFile> cronapiFiles, JsonArray functions, List<JsonObject> jsonTranslateFiles, final String webApp) throws Exception {
    int indexTranslate = 0;

	  for (IFile file : cronapiFiles) {
			String content = getFileContent(file);
			JsonObject jsonTranslate = jsonTranslateFiles.get(indexTranslate++);
			
			Map<String, String> keyCategories = fillJsDocFromCategories(content, prefixPackage);
      // Three alternatives: "prefix.x = function(...)", "prefix.x = async function(...)" and
      // "function name(...)". Because "." stops at line ends, each match ends at the last ")" on
      // its line.
      Pattern pattern = Pattern.compile("\\b" + prefixPackage + "\\..*?=\\s+function.*\\)|\\b" + prefixPackage + "\\..*?=\\s+async\\s+function.*\\)|function\\s.*\\)");
			Matcher matcher = pattern.matcher(content);

			while (matcher.find()) {
				String functionName = "";
				boolean async = false;
				
        // The surrounding spaces mean only "= async function" forms are flagged.
        if (matcher.group().contains(" async ")) {
          async = true;
        }
        
				// For "cronapi.util.sum = function(a, b)" the name is "cronapi.util.sum"; for
				// "function sum(a, b)" it is "sum". An anonymous "function(a)" gives an empty name
				// and is skipped.
				if (matcher.group().startsWith(prefixPackage)) {
					functionName = matcher.group().substring(0, matcher.group().indexOf(" "));
				} else {
					functionName = matcher.group().replace("function", "").trim();
					functionName = functionName.substring(0, functionName.indexOf("(")).trim();
				}

				if(!functionName.isEmpty()) {
	  			// Text between the first "(" and the first ")": "a, b" splits into "a" and " b",
	  			// and an empty list gives one blank item that getParams skips.
	  			String params = matcher.group().substring(matcher.group().indexOf("(")+1, matcher.group().indexOf(")"));
	  			String[] paramsNames = params.split(Pattern.quote(","));
	
	  			String jsDoc = getJSDoc(matcher, content);
	
	  			// Only functions whose JSDoc has an @type equal to functionType are listed, so
	  			// functions without JSDoc are never included.
	  			if(isJsDocTypeFunction(jsDoc, functionType)) {
	
  					String platform = getJsDocValue(jsDoc, jsonTranslate, "platform", "").toString();
  					boolean isValid = true;
  					if(!platform.isEmpty() && projectInfo.projectType != null) {
  						// Kept only when project and platform are both M and the folder is a
  						// mobile app, when the project is M, the platform W and the folder is not
  						// a mobile app, or when both are W. For example, project W with platform M
  						// is dropped.
  						if((!projectInfo.projectType.equals("M") || !platform.equals("M") || !webApp.contains("mobileapp")) &&
  								(!projectInfo.projectType.equals("M") || !platform.equals("W") || webApp.contains("mobileapp")) &&
  								(!projectInfo.projectType.equals("W") || !platform.equals("W")))
  	  					isValid = false;
  					}
  					if(isValid) {
    					JsonObject jsonMethod = new JsonObject();
    
    					jsonMethod.set("type", getJsDocValue(jsDoc, jsonTranslate, "type", "function").toString());
    					jsonMethod.set("platform", platform);
    					jsonMethod.set("name", functionName);
    					jsonMethod.set("async", async);
    					jsonMethod.set("nameTags", (JsonArray) getJsDocValue(jsDoc, jsonTranslate, "nameTags", new JsonArray(), true));
    					jsonMethod.set("language", "javascript");
              jsonMethod.set("returnType", getJsDocValue(jsDoc, jsonTranslate, "returns", "ObjectType.VOID").toString());
              // Derived from the already stored returnType, so a missing @returns means no return
              // value.
              jsonMethod.set("hasReturn", !jsonMethod.get("returnType").asString().equals("ObjectType.VOID"));

    					// Category data comes from the JSDoc of a namespace object whose name is
    					// contained in the function name.
    					String categoryName = getInfoFromCategory(functionName, keyCategories, jsonTranslate, "categoryName", "").toString();
    					String category = getInfoFromCategory(functionName, keyCategories, jsonTranslate, "category", "CategoryType.OTHER").toString();
    
    					if (!categoryName.isEmpty() && "CategoryType.OTHER".equals(category)) {
    						category = categoryName;
    					}
    
    					// Like the Java path, the project segment is removed to give a
    					// project-relative path.
    					jsonMethod.set("path", file.getFullPath().toString().replace("/" + javaProject.getElementName() + "/", ""));
  						jsonMethod.set("category", getStringResult(jsonTranslate, category, true));
  						jsonMethod.set("categoryType", category);
  						jsonMethod.set("categoryTags", (JsonArray) getInfoFromCategory(functionName, keyCategories, jsonTranslate, "categoryTags", new JsonArray()));
    					// Without an @name tag the function's own name is shown.
    					jsonMethod.set("friendlyName", getJsDocValue(jsDoc, jsonTranslate, "name", functionName).toString());
    					jsonMethod.set("description", getJsDocValue(jsDoc, jsonTranslate, "description", "").toString());
    					jsonMethod.set("wizard", getJsDocValue(jsDoc, jsonTranslate, "wizard", "").toString());
    					jsonMethod.set("external", Boolean.parseBoolean(getJsDocValue(jsDoc, jsonTranslate, "external", true).toString()));
    					jsonMethod.set("displayInline", Boolean.parseBoolean(getJsDocValue(jsDoc, jsonTranslate, "displayInline", false).toString()));
    					jsonMethod.set("arbitraryParams", Boolean.parseBoolean(getJsDocValue(jsDoc, jsonTranslate, "arbitraryParams", false).toString()));
    					jsonMethod.set("multilayer", Boolean.parseBoolean(getJsDocValue(jsDoc, jsonTranslate, "multilayer", false).toString()));

    					jsonMethod.set("params", getParams(paramsNames, jsDoc, jsonTranslate));

    					// The first definition of a name wins; later ones in the same or following
    					// files are dropped.
    					if(!existFunction(functions, functionName)) {
    					  functions.add(jsonMethod);
    					}
  					}
	  			}
				}
			}
		}
	}
	
	private JsonArray getParams(String[] paramsNames, String jsDoc, JsonObject jsonTranslate) {
		JsonArray array = new JsonArray();

		JsonArray paramsFromMethod = new JsonArray();

		if (!jsDoc.isEmpty()) {
			Pattern patternJsDoc = Pattern.compile("\\@.*");
			Matcher matcherJsDoc = patternJsDoc.matcher(jsDoc);

			while (matcherJsDoc.find()) {
				String[] values = matcherJsDoc.group().replace("@", "").split(" ", 2);
				if(values[0].trim().equals("param")) {
					// "@param {string} a First value" gives type "string" and name "a"; a third
					// part replaces the name with its translation from the locale JSON.
					String[] paramSplited = values[1].split(Pattern.quote(" "), 3);
					String type = paramSplited[0].replace("{", "").replace("}", "").trim();
					String name = paramSplited.length > 1 ? paramSplited[1].trim() : "";

					if(paramSplited.length > 2) {
						name = getPropertyFromJsonI18n(jsonTranslate, paramSplited[2].trim());
					}

					JsonObject jsonParam = new JsonObject();

					jsonParam.set("name", name);
					jsonParam.set("type", type);

					paramsFromMethod.add(jsonParam);
				}
			}
		}

		for (int i=0;i<paramsNames.length;i++) {
			String p = paramsNames[i];
			if(!p.trim().isEmpty()) {
				String jsDocParam = getJSDocFromString(p);

				if(!jsDocParam.isEmpty()) {
					p = p.substring(p.indexOf("*/")+2);
				}

				JsonObject jsonFromParameter = new JsonObject();

				if (!jsDocParam.isEmpty()) {
					// Each match is "@key value" ending at the next space or at "*"; "*" and
					// braces are removed from the value, and "{{...}}" values are translated
					// first.
					Pattern patternJsDoc = Pattern.compile("\\@.*?\\s.*?\\s|\\@.*?\\s.*?\\*");
					Matcher matcherJsDoc = patternJsDoc.matcher(jsDocParam);

					while (matcherJsDoc.find()) {
						String[] values = matcherJsDoc.group().replace("@", "").split(" ", 2);
						String key = values[0].trim(); 
						String value = values[1].trim().replace("*", "");

						if (value.startsWith("{{")) {
							value = getPropertyFromJsonI18n(jsonTranslate, value.trim());
						}

						value = value.replace("{", "").replace("}","");

						jsonFromParameter.set(key, value);
					}
				}

				JsonObject finalObj = new JsonObject();
				String finalName = p.trim();

				if (paramsFromMethod.size() > i) {
					finalName = paramsFromMethod.get(i).asObject().get("name").asString();
				}

				if (jsonFromParameter.get("description") != null && !jsonFromParameter.get("description").isNull()) {
					finalName = jsonFromParameter.get("description").asString();
				}

				finalObj.set("name", finalName);

				String finalType = "";

				if (paramsFromMethod.size() > i) {
					finalType = paramsFromMethod.get(i).asObject().get("type").asString();
				}

				if (jsonFromParameter.get("type") != null && !jsonFromParameter.get("type").isNull()) {
					finalType = jsonFromParameter.get("type").asString();
				}

				finalObj.set("type", finalType);

				String blockType = "";

				if (jsonFromParameter.get("blockType") != null && !jsonFromParameter.get("blockType").isNull()) {
					blockType = jsonFromParameter.get("blockType").asString();
				}

				finalObj.set("blockType", blockType);

				String defaultValue = "";

				if (jsonFromParameter.get("defaultValue") != null && !jsonFromParameter.get("defaultValue").isNull()) {
					defaultValue = jsonFromParameter.get("defaultValue").asString();
				}

				finalObj.set("defaultValue", defaultValue);

				JsonArray values = new JsonArray();

				if (jsonFromParameter.get("values") != null && !jsonFromParameter.get("values").isNull()) {
					values = getSplitedValue(jsonFromParameter.get("values").asString());
				}

				finalObj.set("values", values);

				JsonArray keys = new JsonArray();

				if (jsonFromParameter.get("keys") != null && !jsonFromParameter.get("keys").isNull()) {
					keys = getSplitedValue(jsonFromParameter.get("keys").asString());
				}

				finalObj.set("keys", keys);
				array.add(finalObj);
			}
		}

		// When no declared parameter produced an entry, e.g. empty parentheses with arbitrary
		// arguments, the @param tags alone define the list.
		if(array.size() == 0 && paramsFromMethod.size() > 0) {
			for(int i = 0; i < paramsFromMethod.size(); i++) {
				JsonObject finalObj = new JsonObject();
				String finalName = paramsFromMethod.get(i).asObject().get("name").asString();
				finalObj.set("name", finalName);
				String finalType = paramsFromMethod.get(i).asObject().get("type").asString();
				finalObj.set("type", finalType);
				finalObj.set("blockType", "");
				finalObj.set("defaultValue", "");
				finalObj.set("values", new JsonArray());
				finalObj.set("keys", new JsonArray());
				array.add(finalObj);				
			}
			return array;
		}

		return array;
	}

	/**
	 * "a|b|c" gives ["a","b","c"]; a null value gives an empty array.
	 */
	private static JsonArray getSplitedValue(String value) {
		JsonArray array = new JsonArray();

		if(value != null) {
			String[] splited = value.split(Pattern.quote("|"));
			for (String string : splited) {
				array.add(string);
			}

			return array;
		}

		return array;
	}
	
	private static Object getJsDocValue(String jsDoc, JsonObject jsonTranslate, String name, Object defaultValue) {
		return getJsDocValue(jsDoc, jsonTranslate, name, defaultValue, false);
	}
	
	private static Object getJsDocValue(String jsDoc, JsonObject jsonTranslate, String name, Object defaultValue, boolean forceJsonArray) {
		if (!jsDoc.isEmpty()) {
			Pattern patternJsDoc = Pattern.compile("\\@.*");
			Matcher matcherJsDoc = patternJsDoc.matcher(jsDoc);

			while (matcherJsDoc.find()) {
				String[] values = matcherJsDoc.group().replace("@", "").split(" ", 2);
				if (values[0].equals(name)) {
					
					if(values[1].contains("|") || forceJsonArray) {
						String[] splited = values[1].split(Pattern.quote("|"));
						JsonArray array = new JsonArray();
						for (String s : splited) {
							array.add(getStringResult(jsonTranslate, s, false));
						}

						return array;
					}
					else {
						return getStringResult(jsonTranslate, values[1], false);
					}
				}
			}
		}

		return defaultValue;
	}

	/**
	 * Translates only "{{...}}" text unless forced, then removes every brace, e.g. "{{math}}" with
	 * no translation becomes "math".
	 */
	private static String getStringResult(JsonObject jsonTranslate, String resultAsString, boolean forceTranslate) {
		if (resultAsString.startsWith("{{") || forceTranslate) {
			resultAsString = getPropertyFromJsonI18n(jsonTranslate, resultAsString);
		}
		
		resultAsString = resultAsString.replace("{", "").replace("}", "");
		
		return resultAsString;
	}

	/**
	 * Maps namespace names to their JSDoc. It recognises "prefix.x = {", "prefix.x = ... ||{}" and
	 * "prefix.x = prefix.x || {". The key is the text before the first space, e.g. "cronapi.math".
	 */
	private static Map<String, String> fillJsDocFromCategories(String content, String prefixPackage) {
		Map<String, String> keyCategories = new HashMap<>();

    Pattern patternCategories = Pattern.compile("\\b" + prefixPackage + "\\..*=\\s+\\{|\\b" + prefixPackage + "\\..*=[^\\n]+\\|\\|\\{\\}|\\b" + prefixPackage + "\\..*=.*\\b" + prefixPackage + "\\..*\\|\\|\\s+\\{");
		Matcher matcherCategories = patternCategories.matcher(content);

		while (matcherCategories.find()) {
			String categoryNameSpace = "";

      if (matcherCategories.group().startsWith(prefixPackage)) {
				categoryNameSpace = matcherCategories.group().substring(0, matcherCategories.group().indexOf(" "));

				String jsDoc = getJSDoc(matcherCategories, content);
				keyCategories.put(categoryNameSpace, jsDoc);
			}
		}
		return keyCategories;
	}

	private static boolean isJsDocTypeFunction(String jsDoc, String functionType) {
		boolean result = false;

		if (!jsDoc.isEmpty()) {
			Pattern patternJsDoc = Pattern.compile("\\@.*");
			Matcher matcherJsDoc = patternJsDoc.matcher(jsDoc);

			while (matcherJsDoc.find()) {
				String[] values = matcherJsDoc.group().replace("@", "").split(" ", 2);
				if (values[0].equals("type")) {
					if(values[1].equals(functionType)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Uses the first namespace key contained in the function name that has a JSDoc; keys without
	 * JSDoc are passed over. When the default is a JsonArray the value is forced into an array.
	 */
	private static Object getInfoFromCategory(String functionName, Map<String, String> keyCategories, JsonObject jsonTranslate, String typeInfo, Object defaultValue) {
		for (String key : keyCategories.keySet()) {
			if (functionName.contains(key)) {
				String jsDoc = keyCategories.get(key);

				if (jsDoc == null || jsDoc.isEmpty()) {
					continue;
				}

				return getJsDocValue(jsDoc, jsonTranslate, typeInfo, defaultValue, defaultValue instanceof JsonArray);
			}
		}
		
		return defaultValue; 
	}

	/**
	 * All braces are removed before lookup. A missing key, a null JSON or an empty translation
	 * gives back the key itself. Non-string values make asString throw, which is logged, and the
	 * key is used.
	 */
	private static String getPropertyFromJsonI18n(JsonObject jsonTranslate, String value) {
		String property = value.replace("{{","").replace("}}","").trim();
		
		property = property.replace("{", "").replace("}","").trim();
		
		String result = "";
		
		try {
			if(jsonTranslate != null) {
				// Each "|" part is replaced with its translation inside the key text, and the
				// whole replaced text is returned; e.g. "a|b" with only "a" translated to "X"
				// gives "X|b".
				if(property.contains("|")) {
					String[] splited = property.split(Pattern.quote("|"));
					for(String string : splited) {
						String translate = (jsonTranslate.get(string) != null ? jsonTranslate.get(string).asString() : string);

						property = property.replace(string, translate);
					}
				}
				else {
					result = (jsonTranslate.get(property) != null ? jsonTranslate.get(property).asString() : property);
				}
			}
			
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
		
		if(result == null || result.isEmpty()) {
			result = property;			
		}
		
		return result;
	}

	/**
	 * Walks backwards from just before the match, skipping whitespace. A "this." prefix before the
	 * match is skipped, so "this.cronapi.x = function" still finds its comment.
	 */
	public static String getJSDoc(Matcher matcher, String content) {

		String doc = "";
		try {
			int endIndex = matcher.start()-1;
			boolean stopSearch = false;

			if(endIndex-5 > -1) {
				if("this".equals(content.substring(endIndex - 4, endIndex).trim())) {
					endIndex -= 5;
				}
			}

			while (!stopSearch && endIndex > -1) {
				if (' ' == content.charAt(endIndex) || '\t' == content.charAt(endIndex) || '\n' == content.charAt(endIndex) || '\r' == content.charAt(endIndex)) {
					endIndex--;
				} else if ('/' == content.charAt(endIndex) && endIndex > 0 && '*' == content.charAt(endIndex - 1)) {
					stopSearch = true;
					boolean allCopiedJSDoc = false;
					while (!allCopiedJSDoc) {
						if (endIndex > 1 && '*' == content.charAt(endIndex) && '*' == content.charAt(endIndex - 1) && '/' == content.charAt(endIndex - 2)) {
							allCopiedJSDoc = true;
							doc = "/**" + doc;
						} else if (endIndex > 0 && '*' == content.charAt(endIndex) && '/' == content.charAt(endIndex - 1)) {
							// a plain block comment: no JSDoc
							allCopiedJSDoc = true;
							doc = "";
						} else {
							doc = content.charAt(endIndex) + doc;
						}
						endIndex--;
					}
				} else {
					// Any other character before the definition means there is no JSDoc, and "" is
					// returned.
					stopSearch = true;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return doc;
	}

	public static String getJSDocFromString(String content) {

		String doc = "";
		try {
			int endIndex = content.indexOf("*/")+1;
			boolean stopSearch = false;

			if(endIndex-5 > -1) {
				if("this".equals(content.substring(endIndex - 4, endIndex).trim())) {
					endIndex -= 5;
				}
			}

			while (!stopSearch && endIndex > -1) {
				if (' ' == content.charAt(endIndex) || '\t' == content.charAt(endIndex) || '\n' == content.charAt(endIndex) || '\r' == content.charAt(endIndex)) {
					endIndex--;
				} else if ('/' == content.charAt(endIndex) && endIndex > 0 && '*' == content.charAt(endIndex - 1)) {
					stopSearch = true;
					boolean allCopiedJSDoc = false;
					while (!allCopiedJSDoc) {
						if (endIndex > 1 && '*' == content.charAt(endIndex) && '*' == content.charAt(endIndex - 1) && '/' == content.charAt(endIndex - 2)) {
							allCopiedJSDoc = true;
							doc = "/**" + doc;
						} else {
							doc = content.charAt(endIndex) + doc;
						}
						endIndex--;
					}
				} else {
					stopSearch = true;
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
		}

		return doc;
	}

	/**
	 * Recurses depth first through the folder. A file qualifies when its name contains
	 * cronapiJsFile and ends in .js or .ts, unless it ends in .min.js or its path contains
	 * "/bin/". Each qualifying file is paired with its locale JSON or with null.
	 */
	private void fillCronapiJsFilesAndTranslateJsonFiles(IContainer webApp, List<IFile> cronapiFiles, List<JsonObject> jsonTranslateFiles) throws Exception {
    if (!webApp.exists()) {
      return;
    }
    
    for (IResource iResource : webApp.members()) {
      if (iResource instanceof IFile) {
        IFile file = (IFile) iResource;
        
        if (file.getName().contains(this.cronapiJsFile)) {
          if ((file.getName().endsWith(".js") || file.getName().endsWith(".ts")) && 
            !file.getName().endsWith(".min.js") && !file.getFullPath().toString().contains("/bin/")) {
            
            cronapiFiles.add(file);
            
            IContainer parentFolder = iResource.getParent();
            
            // For "js/cronapi.js" and language "pt_BR", the file looked for is
            // "js/i18n/locale_pt_br.json".
            if (parentFolder.findMember(String.format(PATH_I18N_JSON_LOCALE, this.language.toLowerCase())) != null) {
              IFile localeJson = (IFile) parentFolder.findMember(String.format(PATH_I18N_JSON_LOCALE, this.language.toLowerCase()));
              JsonObject json = JsonObject.readFrom(this.getFileContent(localeJson));
              jsonTranslateFiles.add(json);
            }
            else {
              // The null placeholder keeps this list aligned with cronapiFiles by index.
              jsonTranslateFiles.add(null);
            }
          }
        }
      } else if (iResource instanceof IFolder) {
        this.fillCronapiJsFilesAndTranslateJsonFiles((IFolder) iResource, cronapiFiles, jsonTranslateFiles);
      }
    }
  }
}
