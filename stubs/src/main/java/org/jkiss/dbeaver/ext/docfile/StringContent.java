// Stand-in for the host platform: a text content value of the document file driver (UTF-8).
package org.jkiss.dbeaver.ext.docfile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDContentStorage;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class StringContent implements DBDContent {

    private String original;
    private String text;

    public StringContent(String text) {
        this.original = text;
        this.text = text;
    }

    @Override
    public DBDContentStorage getContents(DBRProgressMonitor monitor) {
        return text == null ? null : () -> new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void updateContents(DBRProgressMonitor monitor, DBDContentStorage storage) throws DBException {
        try (InputStream stream = storage.getContentStream()) {
            text = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new DBException("Cannot read the new contents", e);
        }
    }

    /**
     * Drops the updates made since the value was read or last written.
     */
    @Override
    public void resetContents() {
        text = original;
    }

    /**
     * The text is written: Reject goes back to it from now on.
     */
    void written() {
        original = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
