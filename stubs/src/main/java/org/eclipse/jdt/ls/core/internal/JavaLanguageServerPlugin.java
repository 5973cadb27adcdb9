// Stand-in for the Eclipse JDT Language Server: what the host sets up at start for the
// plug-ins it loads.
package org.eclipse.jdt.ls.core.internal;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jdt.core.manipulation.CodeStyleConfiguration;
import org.eclipse.jdt.core.manipulation.JavaManipulation;
import org.eclipse.jdt.internal.core.manipulation.StubUtility;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class JavaLanguageServerPlugin implements BundleActivator {

	public static final String PLUGIN_ID = "org.eclipse.jdt.ls.core";

	/**
	 * Unlike the JDT LS plug-in, whose start and stop set up and release its services, this stub
	 * only seeds preference defaults.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		JavaManipulation.setPreferenceNodeId(PLUGIN_ID);
		IEclipsePreferences defaults = DefaultScope.INSTANCE.getNode(PLUGIN_ID);
		defaults.put(CodeStyleConfiguration.ORGIMPORTS_IMPORTORDER, "java;javax;org;com");
		defaults.put(CodeStyleConfiguration.ORGIMPORTS_ONDEMANDTHRESHOLD, "99");
		defaults.put(CodeStyleConfiguration.ORGIMPORTS_STATIC_ONDEMANDTHRESHOLD, "99");
		defaults.putBoolean(StubUtility.CODEGEN_IS_FOR_GETTERS, true);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
