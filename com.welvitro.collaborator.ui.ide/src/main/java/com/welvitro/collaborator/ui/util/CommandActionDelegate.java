/*
 * Lets an object action contributed through plugin markup run a command by id. It keeps the last
 * selection and target part the workbench passed in. On run it executes the command with no
 * parameters, with the selected elements as the selection, through the part's site, or through the
 * workbench when no part was set. A failure opens an error dialog named after the action's text.
 */
package com.welvitro.collaborator.ui.util;

import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.swt.SwtUtils;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

public class CommandActionDelegate extends ActionDelegate implements IObjectActionDelegate {
    private final String commandId;
    private ISelection selection;
    private IWorkbenchPart part;

    public CommandActionDelegate(String commandId) {
        this.commandId = commandId;
    }

    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        this.selection = selection;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.part = targetPart;
    }

    @Override
    public void run(IAction action) {
        try {
            PlatformUIUtils.executeCommand(part != null ? part.getSite() : PlatformUI.getWorkbench(), commandId,
                    Collections.<String, Object>emptyMap(), SwtUtils.getMultiSelection(selection, Object.class));
        } catch (ExecutionException e) {
            CollaboratorUI.openError(CollaboratorUI.getShell(), "Could not run " + action.getText(), e, false, true);
        }
    }
}
