package com.renritor.model.app;

import com.renritor.ee.runtime.core.DBeaverEnterprisePreferences;
import com.renritor.model.DBPProjectAdvanced;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.SecretKey;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.impl.app.BaseProjectImpl;
import org.jkiss.dbeaver.model.impl.app.DefaultValueEncryptor;
import org.jkiss.dbeaver.model.secret.DBSSecretController;
import org.jkiss.dbeaver.runtime.DBInterruptedException;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.UIServiceSecurity;
import org.jkiss.utils.CommonUtils;

/**
 * The program's project: a project password becomes the key of the project's secrets and, with "secureProject" on,
 * of its configuration. The project keeps a value encrypted with that key, so it can tell the right key.
 */
public class ProjectAdvancedImpl extends BaseProjectImpl implements DBPProjectAdvanced {

    private static final String PROP_KEY_CHECK = "projectPasswordCheck";
    private static final byte[] KEY_CHECK = "renritor.project.password".getBytes(StandardCharsets.UTF_8);

    private SecretKey secretKey;

    public ProjectAdvancedImpl(Path folder) {
        super(folder);
    }

    @Override
    public void setProjectPassword(String password) {
        // Secrets under a password that was never entered cannot be carried to the new key
        loadSecrets(secretKey != null || getProjectProperty(PROP_KEY_CHECK) == null);
        if (password == null) {
            secretKey = null;
            setProjectProperty(PROP_KEY_CHECK, null);
        } else {
            secretKey = DefaultValueEncryptor.makeSecretKeyFromPassword(password);
            byte[] check = new DefaultValueEncryptor(secretKey).encryptValue(KEY_CHECK);
            setProjectProperty(PROP_KEY_CHECK, Base64.getEncoder().encodeToString(check));
        }
    }

    @Override
    public boolean isProjectPasswordUsed() {
        return CommonUtils.toBoolean(getProjectProperty("useProjectPassword"));
    }

    @Override
    public boolean isValidSecretKey(SecretKey key) {
        Object check = getProjectProperty(PROP_KEY_CHECK);
        if (check == null) {
            return false;
        }
        try {
            return Arrays.equals(KEY_CHECK, new DefaultValueEncryptor(key).decryptValue(Base64.getDecoder().decode(check.toString())));
        } catch (DBException e) {
            return false;
        }
    }

    @Override
    public boolean isUseSecretStorage() {
        return DBeaverEnterprisePreferences.useSecurePreferences();
    }

    /**
     * Secrets go to the secure storage when it is on, unless a project password protects them in the project.
     */
    @Override
    public DBSSecretController getSecretController() throws DBException {
        if (!isProjectPasswordUsed() && isUseSecretStorage()) {
            return new SecureStorageSecretController(getId());
        }
        return super.getSecretController();
    }

    /**
     * While the key of a password-protected project is unknown, asks for the password until a right one is entered.
     */
    @Override
    protected SecretKey getSecretKey() throws DBException {
        if (secretKey == null && getProjectProperty(PROP_KEY_CHECK) != null) {
            UIServiceSecurity security = DBWorkbench.getService(UIServiceSecurity.class);
            String message = "Enter the password of project '" + getName() + "'";
            while (secretKey == null) {
                String password = security == null ? null : security.askForPassword(this, "Project password", message, null, false);
                if (password == null) {
                    throw new DBInterruptedException("The password of project '" + getName() + "' was not entered");
                }
                SecretKey key = DefaultValueEncryptor.makeSecretKeyFromPassword(password);
                if (isValidSecretKey(key)) {
                    secretKey = key;
                } else {
                    message = "Wrong password. Enter the password of project '" + getName() + "'";
                }
            }
        }
        return secretKey != null ? secretKey : super.getSecretKey();
    }
}
