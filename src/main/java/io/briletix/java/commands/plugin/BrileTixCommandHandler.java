/*
 * Routes each command sent to the plugin to the handler for its id. The id is compared against the
 * constants below in a fixed if/else chain. Handler objects are created fresh for every call, so
 * none of their instance fields carry over between commands. A few commands call static helpers or
 * clear a cache directly instead. Results go back to the caller unchanged, and an unknown id
 * raises an exception instead of returning.
 */
package io.briletix.java.commands.plugin;

import io.briletix.java.commands.plugin.util.CronapiManager;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.ls.core.internal.IDelegateCommandHandler;
import org.eclipse.rap.json.JsonObject;

public class BrileTixCommandHandler implements IDelegateCommandHandler {
	
	/**
	 * Command ids are matched exactly and case-sensitively against commandId, so changing a string
	 * changes what the caller must send.
	 */
	public static String RESOLVE_CRONAPI = "briletix.resolveCronapi";
	public static String CLEAR_CRONAPI = "briletix.clearCronapi";
	public static String RESOLVE_CUSTOM_BLOCKLY = "briletix.resolveCustomBlockly";
	public static String RESOLVE_REST_SERVICES = "briletix.resolveRestServices";
	public static String LIST_PROJECT_ENTITIES = "briletix.listProjectEntities";
	public static String SEARCH = "briletix.search";
	public static String CLASSPATH = "briletix.classpath";
	public static String FIELDSFROMCLASS = "briletix.fieldsFromClass";
	public static String OBJECTFIELDS = "briletix.objectFields";
	public static String INFOFROMSTUBWEBSERVICE = "briletix.infoFromStubWebService";

	public static String ADDIMPORTTOCLASS = "briletix.addImportToClass";
	public static String REMOVEIMPORTOFCLASS = "briletix.removeImportOfClass";	
	public static String CLASSLOADER = "briletix.classloader";
	public static String LISTMISSINGCRONAPITRANSLATIONS = "briletix.listMissingCronapiTranslations";
	public static String CLEARCACHE = "briletix.clearCache";
	public static String BUILD = "briletix.build";
	
	public static String ODATA = "briletix.odata";
	
	public static String RENAME = "briletix.rename";	
	
	public static String CLOSE = "briletix.close";

	/**
	 * Arguments are passed through untouched, so each handler decides their order and types; the
	 * progress monitor is not used.
	 */
	@Override
	public Object executeCommand(String commandId, List<Object> arguments, IProgressMonitor progress)
			throws Exception {
		
		// Only the first matching branch runs, and a null commandId matches none of them and falls
		// through to the exception.
		if (RESOLVE_CRONAPI.equals(commandId)){
			ResolveCronapiHandler handler = new ResolveCronapiHandler();
			
		    return handler.resolveCronapi(arguments);			
		} else if (RESOLVE_CUSTOM_BLOCKLY.equals(commandId)){
			ResolveCustomBlocklyHandler handler = new ResolveCustomBlocklyHandler();
			
		    return handler.resolveCustomBlockly(arguments);			
		} else if (RESOLVE_REST_SERVICES.equals(commandId)){
			ResolveRestServicesHandler handler = new ResolveRestServicesHandler();
			
		    return handler.resolveRestServices(arguments);			
		} else if (LIST_PROJECT_ENTITIES.equals(commandId)){
			ListProjectEntitiesHandler handler = new ListProjectEntitiesHandler();
			
		    return handler.resolveProjectEntities(arguments);			
		} else  if (SEARCH.equals(commandId)){
			SearchHandler handler = new SearchHandler();
			
		    return handler.search(arguments);			
		}else if (CLASSPATH.equals(commandId)){
			// CLASSPATH lists the project's expanded classpath entries, while CLASSLOADER below
			// lists the computed runtime classpath.
			ClasspathHandler handler = new ClasspathHandler();						
			return handler.get(arguments);			
		}else if (FIELDSFROMCLASS.equals(commandId)){
			FieldsFromClassHandler handler = new FieldsFromClassHandler();						
			return handler.fields(arguments);
        } else if (OBJECTFIELDS.equals(commandId)){
            ObjectFieldsHandler handler = new ObjectFieldsHandler();                      
            return handler.fields(arguments);
        }else if (INFOFROMSTUBWEBSERVICE.equals(commandId)){
		    InfoFromStubWebServiceHandler handler = new InfoFromStubWebServiceHandler();						
			return handler.fields(arguments);			
		}else if (ADDIMPORTTOCLASS.equals(commandId)){
			AddImportOfClassHandler handler = new AddImportOfClassHandler();						
			return handler.apply(arguments);			
		}else if (REMOVEIMPORTOFCLASS.equals(commandId)){
			RemoveImportOfClassHandler handler = new RemoveImportOfClassHandler();						
			return handler.apply(arguments);			
		}else if (CLASSLOADER.equals(commandId)){
			ClassloaderHandler handler = new ClassloaderHandler();						
			return handler.get(arguments);			
		}else if (LISTMISSINGCRONAPITRANSLATIONS.equals(commandId)){
			ListMissingTranslations handler = new ListMissingTranslations();						
			return handler.get(arguments);
		}else if (CLEARCACHE.equals(commandId)){
			// Clears every cache that CacheHandler covers, whereas CLEAR_CRONAPI below empties
			// only the Cronapi cache.
			return CacheHandler.clear();
		}else if (BUILD.equals(commandId)){
			return BuildHandler.build(arguments);
		
		}else if (ODATA.equals(commandId)){
			return ODataAgentHandler.exec(arguments);
		}else if(RENAME.equals(commandId)) {
			return new RenameOperationHandler().exec(arguments);
		}else if (CLEAR_CRONAPI.equals(commandId)) {
			CronapiManager.API_CACHE.clear();

			return new JsonObject();
		}else if (CLOSE.equals(commandId)) {
			return new CloseHandler().exec(arguments);
		} else {
			// Every unlisted id ends here, and the message embeds the rejected id, for example
			// 'briletix.foo'.
			throw new UnsupportedOperationException(String.format("BrileTix commands plugin doesn't support the command '%s'.",commandId));
		}		
	}
}
