/*
 * A separate window with one read-only text area that log lines are appended to from any thread.
 * Opening does not block, and isLogging is true only between open and close.
 */
package com.welvitro.collaborator.ui.debug;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DebugWindow extends Window {
    private Text text;

    public DebugWindow(Shell parent) {
        super(parent);
        setShellStyle(SWT.SHELL_TRIM | SWT.MODELESS);
        // open returns at once, so the caller goes on while the window stays up.
        setBlockOnOpen(false);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Debugging Log");
    }

    @Override
    protected Control createContents(Composite parent) {
        text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        return text;
    }

    @Override
    protected Point getInitialSize() {
        return new Point(800, 400);
    }

    public boolean isLogging() {
        // Before open the shell is null, and once closed it is gone or disposed, so lines are
        // dropped in both cases.
        return getShell() != null && !getShell().isDisposed();
    }

    public void append(final String line) {
        // The line is queued on the UI thread so any thread may call this. The text is checked
        // again when the line runs because the window may have closed in the meantime.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                if (text != null && !text.isDisposed())
                    text.append(line + "\n");
            }
        });
    }
}
