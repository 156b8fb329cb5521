// Stand-in for the host platform: the storage of a content value.
package org.jkiss.dbeaver.model.data;

import java.io.IOException;
import java.io.InputStream;

public interface DBDContentStorage {

    InputStream getContentStream() throws IOException;
}
