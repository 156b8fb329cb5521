// Stand-in for the host platform: the site of an editor embedded in another part (or of the viewer in its shell).
// Outside a workbench it answers the shell and the parent's part; it has no page, window, action bars or services.
package org.jkiss.dbeaver.ui.editors;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IKeyBindingService;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class SubEditorSite implements IEditorSite {

    private final IWorkbenchPartSite parentSite;
    private final Shell shell;
    private ISelectionProvider selectionProvider;

    public SubEditorSite(IWorkbenchPartSite parentSite) {
        this.parentSite = parentSite;
        this.shell = parentSite.getShell();
    }

    public SubEditorSite(Shell shell) {
        this.parentSite = null;
        this.shell = shell;
    }

    @Override
    public IWorkbenchPart getPart() {
        return parentSite == null ? null : parentSite.getPart();
    }

    @Override
    public Shell getShell() {
        return shell;
    }

    @Override
    public ISelectionProvider getSelectionProvider() {
        return selectionProvider;
    }

    @Override
    public void setSelectionProvider(ISelectionProvider provider) {
        this.selectionProvider = provider;
    }

    @Override
    public String getId() {
        return parentSite == null ? "" : parentSite.getId();
    }

    @Override
    public String getPluginId() {
        return parentSite == null ? "" : parentSite.getPluginId();
    }

    @Override
    public String getRegisteredName() {
        return parentSite == null ? "" : parentSite.getRegisteredName();
    }

    @Override
    public IWorkbenchPage getPage() {
        return null;
    }

    @Override
    public IWorkbenchWindow getWorkbenchWindow() {
        return null;
    }

    @Override
    public IEditorActionBarContributor getActionBarContributor() {
        return null;
    }

    @Override
    public IActionBars getActionBars() {
        return null;
    }

    @Override
    @Deprecated
    public IKeyBindingService getKeyBindingService() {
        return null;
    }

    /**
     * Registered menus are dropped here, so nothing is added to them, whereas a workbench part
     * site registers the menu so that extensions can contribute to it.
     */
    @Override
    public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider) {
    }

    @Override
    public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {
    }

    @Override
    public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider, boolean includeEditorInput) {
    }

    @Override
    public void registerContextMenu(String menuId, MenuManager menuManager, ISelectionProvider selectionProvider,
                                    boolean includeEditorInput) {
    }

    /**
     * Answers null for every type, whereas the site of a part in a running Eclipse workbench also
     * asks the platform's adapter manager.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    @Override
    public <T> T getService(Class<T> api) {
        return null;
    }

    @Override
    public boolean hasService(Class<?> api) {
        return false;
    }
}
