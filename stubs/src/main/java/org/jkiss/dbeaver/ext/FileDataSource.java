// Stand-in for the host platform: the base of the file drivers: the file is the data container, its data source and its
// execution context, on a connection of its own driver; a file needs no connection to be opened.
package org.jkiss.dbeaver.ext;

import java.nio.file.Path;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataContainer;
import org.jkiss.dbeaver.registry.DataSourceDescriptor;

public abstract class FileDataSource implements DBSDataContainer, DBCExecutionContext, DBPDataSource {

    protected final Path file;
    private final DataSourceDescriptor container;

    protected FileDataSource(Path file, String driverId) {
        this.file = file;
        this.container = new DataSourceDescriptor(null, driverId, getName()) {
            @Override
            public DBPDriver getDriver() {
                return () -> driverId;
            }
        };
    }

    @Override
    public String getName() {
        return file.getFileName().toString();
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    @Override
    public DBCExecutionContext getDefaultContext(boolean meta) {
        return this;
    }

    @Override
    public DBPDataSource getDataSource() {
        return this;
    }

    @Override
    public DBCExecutionContext getExecutionContext() {
        return this;
    }

    @Override
    public DBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        // The session holds nothing to release
        return () -> { };
    }
}
