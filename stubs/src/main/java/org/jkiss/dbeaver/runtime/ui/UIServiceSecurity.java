// Stand-in for the host platform: the platform's security UI service.
package org.jkiss.dbeaver.runtime.ui;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.app.DBPProject;

public interface UIServiceSecurity {

    String askForPassword(String title, String message, String defPassword, boolean emptyPasswordAllowed);

    String askForPassword(DBPProject project, String title, String message, String defPassword, boolean emptyPasswordAllowed);

    String askForNewPassword(String title, String defPassword);

    String askForPasswordChange(String title, String currentPassword);

    boolean validatePassword(DBPProject project, String title, String message, boolean forceEncryption);

    void resetProjectPassword(DBPProject project) throws DBException;
}
