/*
 * A panel that shows an error's headline above a scrollable, read-only area holding its stack
 * trace.
 */
package com.welvitro.collaborator.ui;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ErrorUI extends Composite {
    private final Label message;
    private final Text details;

    public ErrorUI(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout());
        message = new Label(this, SWT.WRAP);
        message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        details = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        details.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    public void setError(String text, Throwable error) {
        // The given text wins over the error's message, and with neither "Error" is shown. An
        // error whose message is null shows "null" through String.valueOf.
        message.setText(text != null ? text : error == null ? "Error" : String.valueOf(error.getMessage()));
        StringWriter trace = new StringWriter();
        // Without an error the details area is set to empty.
        if (error != null)
            error.printStackTrace(new PrintWriter(trace));
        details.setText(trace.toString());
        // layout(true) drops cached sizes so that the new headline length is measured.
        layout(true);
    }
}
