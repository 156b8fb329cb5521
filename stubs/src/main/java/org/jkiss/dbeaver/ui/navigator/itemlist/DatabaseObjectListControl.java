// Stand-in for the host platform: an object list in a part (the stand-in has no use for the part's site).
package org.jkiss.dbeaver.ui.navigator.itemlist;

import java.util.Collection;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchSite;
import org.jkiss.dbeaver.model.runtime.load.ILoadVisualizer;

public abstract class DatabaseObjectListControl<OBJECT_TYPE> extends ObjectListControl<OBJECT_TYPE> {

    protected DatabaseObjectListControl(Composite parent, int style, IWorkbenchSite site, IContentProvider contentProvider) {
        super(parent, style, contentProvider);
    }

    public class ObjectsLoadVisualizer implements ILoadVisualizer<Collection<OBJECT_TYPE>> {

        @Override
        public void completeLoading(Collection<OBJECT_TYPE> items) {
            setListData(items);
        }
    }
}
