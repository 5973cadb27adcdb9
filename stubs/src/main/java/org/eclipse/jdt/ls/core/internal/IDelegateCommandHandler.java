// Stand-in for the Eclipse JDT Language Server: the interface its
// delegateCommandHandler extensions implement.
package org.eclipse.jdt.ls.core.internal;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDelegateCommandHandler {

	Object executeCommand(String commandId, List<Object> arguments, IProgressMonitor monitor) throws Exception;
}
