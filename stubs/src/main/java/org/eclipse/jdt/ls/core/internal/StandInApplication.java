// Stand-in for the Eclipse JDT Language Server: the host application. Arguments: the Eclipse
// project folders to import, then pairs of <commandId> <JSON array of arguments>.
package org.eclipse.jdt.ls.core.internal;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;

public class StandInApplication implements IApplication {

	@Override
	public Object start(IApplicationContext context) throws Exception {
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		int i = 0;
		while (i < args.length && new File(args[i], ".project").isFile()) {
			CommandDispatcher.importProject(new File(args[i++]).getAbsolutePath());
		}
		// Unlike JDT LS, commands come from arguments, not LSP requests.
		for (; i + 1 < args.length; i += 2) {
			System.out.println(CommandDispatcher.execute(args[i], args[i + 1]));
		}
		ResourcesPlugin.getWorkspace().save(true, null);
		// Started by EclipseStarter.main, the framework stays up (osgi.noShutdown); like JDT LS on "exit", end the process.
		System.exit(0);
		return EXIT_OK;
	}

	@Override
	public void stop() {
	}
}
