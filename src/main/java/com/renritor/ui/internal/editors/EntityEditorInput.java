/*
 * Wraps a database object as an editor input. The constructor resolves the object's default
 * execution context once and chooses a command context. getDataSourceContainer prefers that
 * context's data source and otherwise falls back to the object's own, and getConnectionColor is
 * built on that container. Editors can store arbitrary named attributes on the input in insertion
 * order. Most remaining editor-input queries return fixed values.
 */
package com.renritor.ui.internal.editors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.IPersistableElement;
import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBPContextProvider;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPDataSourceContainerProvider;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.navigator.DBNDatabaseNode;
import org.jkiss.dbeaver.model.preferences.DBPPropertySource;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.runtime.properties.PropertySourceCustom;
import org.jkiss.dbeaver.ui.UIUtils;
import org.jkiss.dbeaver.ui.editors.IDatabaseEditorInput;
import org.jkiss.dbeaver.ui.editors.SimpleCommandContext;

/**
 * Entity editor input.
 */
public class EntityEditorInput implements IDatabaseEditorInput, DBPDataSourceContainerProvider, DBPContextProvider
{
    
    /**
     * Used only to report an object that has no execution context.
     */
    private static final Log log = Log.getLog(EntityEditorInput.class);
    
  private final DBCExecutionContext executionContext;
  private final DBECommandContext commandContext;
  private final DBSObject object;
  /**
   * LinkedHashMap keeps insertion order, so getAttributeNames lists keys in the order they were
   * first stored.
   */
  private final Map<String, Object> attributes = new LinkedHashMap<>();
  /**
   * Null until setDefaultPageId is called.
   */
  private String defaultPageID;

  public EntityEditorInput(DBSObject object, DBECommandContext commandContext) {
    this.object = object;
    if (object != null) {
      // Resolved once at construction and never refreshed. A null result is logged but does not
      // stop construction.
      this.executionContext = DBUtils.getDefaultContext(object, false);
      if (this.executionContext == null) {
        log.error("Database object '" + object.getName() + "' is not associated with any execution context");
      }
      // A supplied command context wins; otherwise a new SimpleCommandContext wraps the resolved
      // execution context, even when that context is null.
      this.commandContext = commandContext != null ? commandContext : new SimpleCommandContext(this.executionContext, false);
    } else {
      // With no object, both contexts are null and the final fields still get assigned on every
      // path.
      this.executionContext = null;
      this.commandContext = null;
    }
  }

  @Override
  @Nullable
  public DBPDataSourceContainer getDataSourceContainer() {
      // The execution context's data source is tried first; the object's own data source is the
      // fallback. If neither exists, the result is null.
      if (executionContext != null) {
          return executionContext.getDataSource().getContainer();
      } else if (object != null && object.getDataSource() != null) {
          return object.getDataSource().getContainer();
      }
      return null;
  }

    @Nullable
    @Override
    public DBNDatabaseNode getNavigatorNode() {
        return null;
    }

    @NotNull
    @Override
  public DBSObject getDatabaseObject() {
    return object;
  }

  @Override
  public String getNodePath() {
    return null;
  }

  @Override
  public String getDefaultPageId() {
    return defaultPageID;
  }

    public void setDefaultPageId(String defaultPageId) {
      this.defaultPageID = defaultPageId;
    }

    @Override
  public String getDefaultFolderId() {
    return null;
  }

    @Nullable
    @Override
    public Color getConnectionColor() {
      // With no container there is no connection configuration to look up, so no color is
      // returned.
      DBPDataSourceContainer container = getDataSourceContainer();
      if (container != null) {
          return UIUtils.getConnectionColor(container.getConnectionConfiguration());
      }
      return null;
    }

  public DBECommandContext getCommandContext()
  {
    return null;
  }

  @Override
  public DBPPropertySource getPropertySource()
  {
    // A fresh, empty property source is created on every call, so nothing set on it is kept
    // between calls.
    return new PropertySourceCustom();
  }
  
    @Override
    public Collection<String> getAttributeNames() {
        // Returns a copy, so callers cannot change the map through the returned collection and
        // later edits do not affect it.
        return new ArrayList<>(attributes.keySet());
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public Object setAttribute(String name, Object value) {
        // A null value removes the key. For example, setAttribute("a", 1) followed by
        // setAttribute("a", null) returns 1 and leaves "a" absent. Both branches return the
        // previous value.
        if (value == null) {
            return attributes.remove(name);
        } else {
            return attributes.put(name, value);
        }
    }

    @Override
  public boolean exists()
  {
    return false;
  }

  @Override
  public ImageDescriptor getImageDescriptor()
  {
    return null;
  }

  @Override
  public String getName()
  {
    return object.getName();
  }

  @Override
  public IPersistableElement getPersistable()
  {
    return null;
  }

  @Override
  public String getToolTipText()
  {
    return null;
  }

  @Override
  public <T> T getAdapter(Class<T> adapter)
  {
    // The requested class must be exactly DBSObject; any other adapter class yields null.
    if (DBSObject.class.equals(adapter)) {
      return adapter.cast(getDatabaseObject());
    }
    return null;
  }

  @Override
  public DBCExecutionContext getExecutionContext() {
    return executionContext;
  }
}
