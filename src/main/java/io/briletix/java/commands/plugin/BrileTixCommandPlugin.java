/*
 * Bundle activator that sets up logging and keeps the plugin's caches in step with the workspace.
 * start records the bundle context and routes the shared logger through JdtLogHandler at INFO
 * level. It also registers a listener that empties four caches after every build. stop unregisters
 * that same listener.
 */
package io.briletix.java.commands.plugin;

import io.briletix.java.commands.plugin.util.CronapiManager;
import io.briletix.java.commands.plugin.util.DiscoverEntitiesManager;
import io.briletix.java.commands.plugin.util.DiscoverManager;
import io.briletix.java.commands.plugin.util.JdtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class BrileTixCommandPlugin implements BundleActivator {

	private final static Logger logger = Logger.getLogger(Configuration.LOGGER_NAME);

	private final static String PLUGIN_ID = "io.briletix.java.commands.plugin";
	
	/**
	 * Static so other classes in the package can reach the context set by start; it stays null
	 * until start runs.
	 */
	static BundleContext context = null;

	/**
	 * Kept so that stop removes the exact listener instance registered in start.
	 */
	private IResourceChangeListener cacheCleaner;

	public void start(BundleContext context) throws Exception {
		BrileTixCommandPlugin.context = context;
		logger.addHandler(new JdtLogHandler());
		logger.setLevel(Level.INFO);

		logger.info("Starting " + PLUGIN_ID);
		
		ResourcesPlugin
		.getWorkspace()
		.addResourceChangeListener(cacheCleaner = new IResourceChangeListener() {
			@Override
			public void resourceChanged(IResourceChangeEvent iResourceChangeEvent) {
				// Unlike CacheHandler.clear, this leaves JdtUtils.SRC_CACHE untouched.
				CronapiManager.API_CACHE.clear();
				DiscoverEntitiesManager.ENTITIES_CACHE.clear();
				DiscoverManager.CACHED_SERVICES.clear();
				JdtUtils.COMPILATION_UNIT_CACHE.clear();
			}
		}, IResourceChangeEvent.POST_BUILD);

	}

	public void stop(BundleContext bundleContext) throws Exception {
		logger.info("Stopping " + PLUGIN_ID);		
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(cacheCleaner);
	}
}
