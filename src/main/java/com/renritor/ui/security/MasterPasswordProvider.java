/*
 * Equinox secure storage calls getPassword when it needs the master password. The provider asks
 * through UIServiceSecurity: for a new password when the CREATE_NEW_PASSWORD bit is set, otherwise
 * for the existing one, and wraps the answer in a PBEKeySpec.
 */
package com.renritor.ui.security;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;

/**
 * Secure storage password provider: asks the user for the master password through the platform's security service.
 */
public class MasterPasswordProvider extends PasswordProvider {

    @Override
    public PBEKeySpec getPassword(IPreferencesContainer container, int passwordType) {
        UIServiceSecurity security = DBWorkbench.getService(UIServiceSecurity.class);
        // Without the security service no prompt is possible, so no password is returned.
        if (security == null) {
            return null;
        }
        String password = (passwordType & CREATE_NEW_PASSWORD) != 0
            ? security.askForNewPassword("New master password", null)
            : security.askForPassword("Master password", "Enter the master password of the secure storage", null, false);
        // A cancelled prompt gives null, so the storage receives no password.
        return password == null ? null : new PBEKeySpec(password.toCharArray());
    }
}
