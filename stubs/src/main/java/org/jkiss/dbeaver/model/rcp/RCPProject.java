// Stand-in for the host platform: a project backed by an Eclipse project.
package org.jkiss.dbeaver.model.rcp;

import org.eclipse.core.resources.IProject;
import org.jkiss.dbeaver.model.app.DBPProject;

public interface RCPProject extends DBPProject {

    IProject getEclipseProject();
}
