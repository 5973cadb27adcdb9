// Stand-in for the Eclipse JDT Language Server: what the host sets up at start for the
// plug-ins it loads.
package org.eclipse.jdt.ls.core.internal;

import org.eclipse.jdt.core.manipulation.JavaManipulation;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class JavaLanguageServerPlugin implements BundleActivator {

	public static final String PLUGIN_ID = "org.eclipse.jdt.ls.core";

	@Override
	public void start(BundleContext context) throws Exception {
		JavaManipulation.setPreferenceNodeId(PLUGIN_ID);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
