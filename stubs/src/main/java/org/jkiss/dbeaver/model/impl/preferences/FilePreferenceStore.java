// Stand-in for the host platform: a preference store kept in a properties file.
package org.jkiss.dbeaver.model.impl.preferences;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.preference.PreferenceStore;
import org.jkiss.dbeaver.model.preferences.DBPPreferenceStore;

/**
 * Loads only an existing file, after creating its folder; read errors become
 * IllegalStateException.
 */
public class FilePreferenceStore extends PreferenceStore implements DBPPreferenceStore {

    public FilePreferenceStore(Path file) {
        super(file.toString());
        try {
            Files.createDirectories(file.getParent());
            if (Files.exists(file)) {
                load();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read preferences " + file, e);
        }
    }
}
