/*
 * Scans a JDT Java project for classes with REST annotations, in either JAX-RS style (Path,
 * ApplicationPath, GET) or Spring style (RequestMapping). Each class is described as JSON: its
 * base URL, its GET operations with their parameters and, when a matching entity type is found,
 * that entity's fields. listRESTServices runs two annotation searches over the project's source
 * packages, and both use one shared requestor. That requestor reads each matched compilation unit,
 * runs a nested search for the entity type and appends units to one array. The finished array is
 * stored per project name and returned on later calls.
 */
package io.briletix.java.commands.plugin.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IAnnotation;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMemberValuePair;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;
import org.eclipse.jdt.core.search.IJavaSearchConstants;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.core.search.SearchMatch;
import org.eclipse.jdt.core.search.SearchParticipant;
import org.eclipse.jdt.core.search.SearchPattern;
import org.eclipse.jdt.core.search.SearchRequestor;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.rap.json.JsonArray;
import org.eclipse.rap.json.JsonObject;
import org.eclipse.rap.json.JsonValue;

public class DiscoverManager {
	// project name -> its services
	public static Map<String, JsonArray> CACHED_SERVICES = new ConcurrentHashMap<>();
	
	/**
	 * Throws when the project's packages cannot be read or when a search fails; in both cases
	 * nothing is cached, so the next call scans again.
	 */
	public static synchronized JsonArray listRESTServices(String projectName) throws Exception {
		JsonArray cached = CACHED_SERVICES.get(projectName);
		if (cached != null) {
			return cached;
		}
		synchronized (DiscoverManager.class) {
			// Checks the map a second time now that the class lock is held, so a scan is not
			// repeated for a project that has just been stored.
			cached = CACHED_SERVICES.get(projectName);
			if (cached != null) {
				return cached;
			}
			JsonArray services = new JsonArray();
			IJavaProject javaProject = JdtUtils.getJavaProject(projectName);
			IPackageFragment[] packages = null;
			try {
				packages = JdtUtils.getSourcesFragments(javaProject);
			} catch (JavaModelException e) {
				e.printStackTrace();
				// The error is printed and then rethrown, so the scan stops here.
				throw e;
			}
			// Both patterns look for the annotation types by simple name, and both feed the same
			// requestor, so results from the two searches end up in the one services array.
			final SearchPattern pathPattern = SearchPattern.createPattern("Path", //$NON-NLS-1$
					IJavaSearchConstants.ANNOTATION_TYPE, IJavaSearchConstants.WRITE_ACCESSES, SearchPattern.R_EQUIVALENT_MATCH);
			final SearchPattern requestMappingPattern = SearchPattern.createPattern("RequestMapping", //$NON-NLS-1$
					IJavaSearchConstants.ANNOTATION_TYPE, IJavaSearchConstants.WRITE_ACCESSES, SearchPattern.R_EQUIVALENT_MATCH);
			// Search within all packages of this project
			IJavaSearchScope scope;
			// The scope is also reused later for the nested entity search, which keeps that lookup
			// inside this project's source packages.
			scope = SearchEngine.createJavaSearchScope(packages);
			// Search requestor
			SearchRequestor requestor = new SearchRequestor() {
				
				public void acceptSearchMatch(SearchMatch match) throws CoreException {
					// Only matches whose element is a resolved source type are handled, so the
					// class-level annotation is what is used; any other match falls through to the
					// return at the end.
					if (match.getElement() instanceof org.eclipse.jdt.internal.core.ResolvedSourceType) {
						org.eclipse.jdt.internal.core.ResolvedSourceType type = (org.eclipse.jdt.internal.core.ResolvedSourceType) match
								.getElement();
						if (type.getParent() instanceof org.eclipse.jdt.internal.core.CompilationUnit) {
							org.eclipse.jdt.internal.core.CompilationUnit unit = (org.eclipse.jdt.internal.core.CompilationUnit) type
									.getParent();
							if (unit != null && unit.getTypes().length > 0
									&& unit.getTypes()[0] instanceof SourceType) {
								// The rest of the work reads the first type declared in the
								// compilation unit, which is not necessarily the matched type.
								SourceType sourceType = (SourceType) unit.getTypes()[0];
								IAnnotation annotationRequestMapping = sourceType.getAnnotation("RequestMapping"); //$NON-NLS-1$
								// A class-level RequestMapping marks the Spring style; without it
								// the class is handled as JAX-RS.
								boolean isSpringBoot = false;
								if (annotationRequestMapping != null && annotationRequestMapping.exists()) {
									isSpringBoot = true;
								}

								// get RESTApplication, that is required to determine the application path
								ICompilationUnit restCU = null;
								if (isSpringBoot) {
									restCU = unit;
								} else {
									// JAX-RS classes take their application path from
									// RESTApplication.java in the same package. The returned
									// handle may point at a file that does not exist, hence the
									// exists() check below.
									restCU = sourceType.getPackageFragment().getCompilationUnit("RESTApplication.java"); //$NON-NLS-1$
								}
								// Stays the endpoint when no ApplicationPath or RequestMapping
								// value is found.
								String endpoint = "API_CACHE/rest"; //$NON-NLS-1$
								if (restCU == null) {
									restCU = unit;
								}
								if (restCU != null && restCU.exists()) {
									if (restCU != null && restCU.getTypes().length > 0
											&& restCU.getTypes()[0] instanceof SourceType) {
										SourceType restSourceType = (SourceType) restCU.getTypes()[0];
										IAnnotation annotation = restSourceType
												.getAnnotation(!isSpringBoot ? "ApplicationPath" : "RequestMapping");  //$NON-NLS-1$ //$NON-NLS-2$
										if (annotation != null && annotation.exists()) {
											for (IMemberValuePair keyPair : annotation.getMemberValuePairs()) {
												if ("value".equals(keyPair.getMemberName()) && keyPair.getValue() != null) { //$NON-NLS-1$
													endpoint = keyPair.getValue().toString();
													break;
												}
											}
										}
									}
								}
								
								// Removes at most one trailing and one leading slash, so "/api/"
								// becomes "api".
								if (endpoint.endsWith("/")) {  //$NON-NLS-1$
									endpoint = endpoint.substring(0, endpoint.length() - 1);
								}
								if (endpoint.startsWith("/")) { //$NON-NLS-1$
									endpoint = endpoint.substring(1);
								}
								String baseName = ""; //$NON-NLS-1$
								if (isSpringBoot) {
									for (IMethod method : sourceType.getMethods()) {
										// In Spring style the entity name is the simple return
										// type of a method named post. For example a return
										// signature "QCustomer;" becomes "Customer".
										if (method.getElementName().equals("post")) { //$NON-NLS-1$
											baseName = Signature.getSimpleName(Signature.toString(method.getReturnType()));
											break;
										}
									}
								} else {
									if (sourceType.getSuperInterfaceNames().length > 0) {
										for (int i=0; i<sourceType.getSuperInterfaceNames().length; i++)  {
											String interfaceName = sourceType.getSuperInterfaceNames()[i];
											if (interfaceName.startsWith("RESTService") && interfaceName.contains("<")) { //$NON-NLS-1$ //$NON-NLS-2$
												// Takes the text between the first "<" and the first
												// ">", so "RESTService<Customer>" gives "Customer".
												baseName = interfaceName.substring(interfaceName.indexOf("<") + 1, interfaceName.indexOf(">")); //$NON-NLS-1$ //$NON-NLS-2$
												break;
											}
										}
									}
								}

								JsonArray methodsArray = new JsonArray();
								for(IMethod method : sourceType.getMethods()) {
									boolean check = (method.getAnnotation("GET") != null && method.getAnnotation("GET").exists()); //$NON-NLS-1$ //$NON-NLS-2$
                                	if (isSpringBoot) {
                                		// In Spring style this replaces the GET test, so a
                                		// RequestMapping on the method is what counts.
                                		check = (method.getAnnotation("RequestMapping") != null && method.getAnnotation("RequestMapping").exists());//$NON-NLS-1$ //$NON-NLS-2$
                                	} 

									if ( check ) {
										JsonObject jsonMethod = new JsonObject();
										String name = ""; //$NON-NLS-1$
										String mapMethod = ""; //$NON-NLS-1$
										String value = ""; //$NON-NLS-1$

										// Reads the "value" member into both name and value, and
										// the "method" member into mapMethod. A method without the
										// annotation is named after itself.
										IAnnotation annotation = method.getAnnotation(isSpringBoot ? "RequestMapping" : "Path"); //$NON-NLS-1$ //$NON-NLS-2$
										if (annotation != null && annotation.exists()) {
											for (IMemberValuePair keyPair : annotation.getMemberValuePairs()) {
												if ("value".equals(keyPair.getMemberName()) && keyPair.getValue() != null) { //$NON-NLS-1$
													name = keyPair.getValue().toString();
												}
												if ("method".equals(keyPair.getMemberName()) && keyPair.getValue() != null) { //$NON-NLS-1$
													mapMethod = keyPair.getValue().toString();
												}
												if ("value".equals(keyPair.getMemberName()) && keyPair.getValue() != null) { //$NON-NLS-1$
													value = keyPair.getValue().toString();
												}
											}
										} else {
											name = method.getElementName();
										}
										// Spring methods are kept only when the request method is
										// "RequestMethod.GET"; every JAX-RS method that passed the
										// GET test is kept.
										if (!isSpringBoot || "RequestMethod.GET".equals(mapMethod)) { //$NON-NLS-1$
											if (name.startsWith("/")) { //$NON-NLS-1$
												if (!("/" + method.getElementName()).equals(name)) { //$NON-NLS-1$
													name = method.getElementName() + name;
												}
											} else {
												name = method.getElementName();
											}
											// when value is set, it overrides the name (method name)
											if (value != null && !value.isEmpty()) {
												name = value;
												if (name.charAt(0) == '/') {
													name = name.substring(1);
												}
											}
											
											jsonMethod.set("name", name); //$NON-NLS-1$
											
											JsonArray paramsArray = new JsonArray();
											// Parameter names and types are paired by index, and
											// each type is reduced to its simple name, so
											// "QString;" becomes "String".
											for( int i=0; i<method.getParameterTypes().length; i++) {
												JsonObject jsonParam = new JsonObject();
												jsonParam.set("name", method.getParameterNames()[i]);  //$NON-NLS-1$
												jsonParam.set("type", Signature.getSignatureSimpleName(method.getParameterTypes()[i]));  //$NON-NLS-1$
												
												paramsArray.add(jsonParam);
											}
											jsonMethod.set("params", paramsArray); //$NON-NLS-1$
											
											methodsArray.add(jsonMethod);
										}							
									}
								}
								
								JsonArray fieldsArray = new JsonArray();
								// The entity lookup runs only when a base name was found. Without
								// one, fieldsArray stays empty.
								if (!baseName.isEmpty()) {
									try {
										// Entity
										final SearchPattern entityPattern = SearchPattern.createPattern(baseName,
												IJavaSearchConstants.TYPE, IJavaSearchConstants.DECLARATIONS,
												SearchPattern.R_EXACT_MATCH);
										SearchRequestor entityRequestor = new SearchRequestor() {
											
											public void acceptSearchMatch(SearchMatch entityMatch)
													throws CoreException {
												if (entityMatch.getElement() instanceof SourceType) {
													SourceType type = (SourceType) entityMatch.getElement();
													// Only a declaration in a package whose name ends
													// with "entity" contributes fields. Only private
													// instance fields are taken, and the fields named
													// limit and offset are skipped.
													if (type.getPackageFragment().getElementName().endsWith("entity")) { //$NON-NLS-1$
														for (IField f : type.getFields()) {
															if (Flags.isPrivate(f.getFlags()) && !Flags.isStatic(f.getFlags()) 
																	&& !"limit".equals(f.getElementName()) && !"offset".equals(f.getElementName())){  //$NON-NLS-1$ //$NON-NLS-2$
																JsonObject jsonField = new JsonObject();
																jsonField.set("name", f.getElementName());  //$NON-NLS-1$
																jsonField.set("type", Signature.getSignatureSimpleName(f.getTypeSignature()));  //$NON-NLS-1$
																// nullable defaults to false and is changed only by
																// a nullable member on a Column annotation, parsed
																// with Functions.stringToBoolean. key is true when
																// an Id annotation exists.
																jsonField.set("nullable", false);  //$NON-NLS-1$
																
																IAnnotation annotation = f.getAnnotation("Id");  //$NON-NLS-1$
																jsonField.set("key", annotation != null && annotation.exists());  //$NON-NLS-1$
																
																annotation = f.getAnnotation("Column");  //$NON-NLS-1$
																if (annotation != null && annotation.exists()) {
																	for (IMemberValuePair keyPair: annotation.getMemberValuePairs()) {
																		if ("nullable".equals(keyPair.getMemberName()) && keyPair.getValue() != null) { //$NON-NLS-1$
																			jsonField.set("nullable", Functions.stringToBoolean(keyPair.getValue().toString()));  //$NON-NLS-1$
																			break;
																		}
																	}
																}
																fieldsArray.add(jsonField);
															}
														}
														// Ends only this callback call; each further
														// matching declaration gets its own call.
														return;
													}
												}
											}
										};
										SearchEngine searchEntityEngine = new SearchEngine();
										// The search reports to entityRequestor before it returns,
										// so fieldsArray is complete when the JSON units below are
										// built.
										searchEntityEngine.search(entityPattern,
												new SearchParticipant[] { SearchEngine.getDefaultSearchParticipant() },
												scope, entityRequestor, null /* progress monitor */
										);
									} catch (Exception e) {
										e.printStackTrace();
										throw e;
									}
								}
								// With a base name, one unit per class is emitted, carrying the
								// fields and all kept methods.
								if (!baseName.isEmpty()) {
									JsonObject jsonUnit = new JsonObject();
									jsonUnit.add("fields", fieldsArray); //$NON-NLS-1$
									jsonUnit.add("methods", methodsArray); //$NON-NLS-1$
									if (isSpringBoot) {
										jsonUnit.add("service", endpoint); //$NON-NLS-1$
										services.add(jsonUnit);
									} else {
										IAnnotation annotation = sourceType.getAnnotation("Path"); //$NON-NLS-1$
										if (annotation != null) {
											for (IMemberValuePair keyPair : annotation.getMemberValuePairs()) {
												if ("value".equals(keyPair.getMemberName()) && keyPair.getValue() != null) { //$NON-NLS-1$
													String service = keyPair.getValue().toString();
													if (!service.startsWith("/")) { //$NON-NLS-1$
														service = "/" + service; //$NON-NLS-1$
													}
													// The class Path value gets a leading slash if it
													// lacks one, so endpoint "rest" and
													// @Path("customers") give "rest/customers". A class
													// without a Path value adds no unit.
													jsonUnit.add("service", endpoint + service); //$NON-NLS-1$
													services.add(jsonUnit);
													break;
												}
											}
										}
									}
								} else {
									// Without a base name, each kept method becomes its own unit
									// with an empty fields list. Endpoint "api" and name "status"
									// give service "api/status".
									for(JsonValue jsonMethod : methodsArray) {
										JsonObject jsonUnit = new JsonObject();
										jsonUnit.add("name", jsonMethod.asObject().get("name")); //$NON-NLS-1$ //$NON-NLS-2$
										jsonUnit.add("fields", fieldsArray); //$NON-NLS-1$
										jsonUnit.add("params", jsonMethod.asObject().get("params")); //$NON-NLS-1$ //$NON-NLS-2$
										String path = jsonMethod.asObject().get("name").asString(); //$NON-NLS-1$
										jsonUnit.add("service", endpoint + (path.startsWith("/")? path : "/" + path)); //$NON-NLS-1$ //$NON-NLS-2$
										services.add(jsonUnit);
									}
								}
							}
						}
					}

					return;
				}
			};
			SearchEngine searchEngine = new SearchEngine();
			// Runs the Path search and then the RequestMapping search. The services array is
			// cached only after both complete.
			searchEngine.search(pathPattern, new SearchParticipant[]{SearchEngine.getDefaultSearchParticipant()}, scope, requestor, null);
			searchEngine.search(requestMappingPattern, new SearchParticipant[]{SearchEngine.getDefaultSearchParticipant()}, scope, requestor, null);
			
			CACHED_SERVICES.put(projectName, services);
			return services;
		}
	}

	public static JsonArray listViews(String workcopyId) {
		return null;
	}
	
}
