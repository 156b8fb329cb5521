// Stand-in for the host platform: common widget actions.
package org.jkiss.dbeaver.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class UIWidgets {

    /**
     * Copy: the selected rows, cells separated by tabs.
     */
    public static void fillDefaultTreeContextMenu(IContributionManager manager, Tree tree) {
        manager.add(new Action("Copy") {
            @Override
            public void run() {
                StringBuilder text = new StringBuilder();
                for (TreeItem item : tree.getSelection()) {
                    List<String> cells = new ArrayList<>();
                    for (int i = 0; i < Math.max(1, tree.getColumnCount()); i++) {
                        cells.add(item.getText(i));
                    }
                    text.append(String.join("\t", cells)).append('\n');
                }
                Clipboard clipboard = new Clipboard(tree.getDisplay());
                clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { TextTransfer.getInstance() });
                clipboard.dispose();
            }
        });
    }
}
