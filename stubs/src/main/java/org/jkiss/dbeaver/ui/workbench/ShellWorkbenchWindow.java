// Stand-in for the host platform: the workbench window and page outside a running workbench. The page opens an
// editor part (its id is the editor's class name) in a shell of its own, titled with the part's title; any other call
// answers nothing.
package org.jkiss.dbeaver.ui.workbench;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.jkiss.dbeaver.ui.editors.SubEditorSite;

public class ShellWorkbenchWindow {

    private static IWorkbenchWindow window;

    public static IWorkbenchWindow getWindow() {
        if (window == null) {
            IWorkbenchPage page = proxy(IWorkbenchPage.class, (object, method, args) -> switch (method.getName()) {
                case "openEditor" -> openEditor((IEditorInput) args[0], (String) args[1]);
                case "getWorkbenchWindow" -> window;
                default -> answerNothing(method.getReturnType());
            });
            window = proxy(IWorkbenchWindow.class, (object, method, args) -> switch (method.getName()) {
                case "getActivePage" -> page;
                // This is whichever of the application's shells is active, or null when none is,
                // whereas a workbench window gives its own shell.
                case "getShell" -> Display.getDefault().getActiveShell();
                default -> answerNothing(method.getReturnType());
            });
        }
        return window;
    }

    /**
     * Each call builds a new part in a new shell, even for an input already open, whereas an
     * Eclipse workbench page brings forward the editor already open on an equal input.
     */
    private static IEditorPart openEditor(IEditorInput input, String editorId) throws PartInitException {
        IEditorPart part;
        try {
            part = (IEditorPart) Class.forName(editorId).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new PartInitException("Cannot create editor " + editorId, e);
        }
        Shell shell = new Shell(Display.getDefault());
        shell.setLayout(new FillLayout());
        part.init(new SubEditorSite(shell), input);
        part.addPropertyListener((source, id) -> {
            if (id == IWorkbenchPartConstants.PROP_TITLE && !shell.isDisposed()) {
                shell.setText(part.getTitle());
            }
        });
        part.createPartControl(shell);
        shell.setText(part.getTitle());
        shell.addDisposeListener(e -> part.dispose());
        shell.setSize(800, 600);
        shell.open();
        return part;
    }

    private static Object answerNothing(Class<?> type) {
        return type == boolean.class ? false : type == int.class ? 0 : null;
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
    }
}
