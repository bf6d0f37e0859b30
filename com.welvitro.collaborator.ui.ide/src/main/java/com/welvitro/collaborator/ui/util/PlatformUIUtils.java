/*
 * Helpers for running workbench commands and for reading the selection inside handlers.
 * executeCommand builds a parameterized command and runs it in a context snapshot whose selection
 * is the given elements. The getters read those elements back, filtered to a type, from an
 * execution event or from an evaluation context.
 */
package com.welvitro.collaborator.ui.util;

import com.google.common.collect.Iterables;
import com.welvitro.swt.SwtUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISources;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.services.IServiceLocator;

public class PlatformUIUtils {

    /**
     * Runs a command through the services of the locator (the workbench or a part site), with the
     * parameter values as strings and the given elements as the current selection.
     */
    public static void executeCommand(IServiceLocator locator, String commandId, Map<String, ?> parameters, List<?> selection)
            throws ExecutionException {
        ICommandService commandService = locator.getService(ICommandService.class);
        IHandlerService handlerService = locator.getService(IHandlerService.class);
        Map<String, String> values = new HashMap<String, String>();
        // Values become strings through String.valueOf, so 42 becomes "42" and null becomes
        // "null".
        for (Map.Entry<String, ?> parameter : parameters.entrySet())
            values.put(parameter.getKey(), String.valueOf(parameter.getValue()));
        ParameterizedCommand command = ParameterizedCommand.generateCommand(commandService.getCommand(commandId), values);
        // A null command means the values could not be matched to the command's parameters; this
        // is reported with the parameter names.
        if (command == null)
            throw new ExecutionException("Command " + commandId + " does not take " + values.keySet());
        // The snapshot is taken without the workbench selection; the given elements are set as
        // both the current and the menu selection, so handlers that read either one see them.
        IEvaluationContext context = handlerService.createContextSnapshot(false);
        ISelection currentSelection = new StructuredSelection(selection);
        context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, currentSelection);
        context.addVariable(ISources.ACTIVE_MENU_SELECTION_NAME, currentSelection);
        try {
            handlerService.executeCommandInContext(command, null, context);
        } catch (CommandException e) {
            // An ExecutionException is passed on unchanged, and any other command exception, such
            // as one for an unhandled or disabled command, is wrapped.
            if (e instanceof ExecutionException)
                throw (ExecutionException) e;
            throw new ExecutionException("Could not run " + commandId, e);
        }
    }

    /** The first selected element that is, or adapts to, the type; null if there is none. */
    public static <T> T getSelection(ExecutionEvent event, Class<T> type) throws ExecutionException {
        return Iterables.getFirst(getMultiSelection(event, type), null);
    }

    public static <T> T getSelection(IEvaluationContext context, Class<T> type) {
        return Iterables.getFirst(getMultiSelection(context, type), null);
    }

    /** The selected elements that are, or adapt to, the type; empty if there are none. */
    public static <T> List<T> getMultiSelection(ExecutionEvent event, Class<T> type) throws ExecutionException {
        // A context-menu selection takes precedence; the current selection is used when the menu
        // selection is missing or empty.
        ISelection selection = HandlerUtil.getActiveMenuSelection(event);
        if (selection == null || selection.isEmpty())
            selection = HandlerUtil.getCurrentSelection(event);
        return SwtUtils.getMultiSelection(selection, type);
    }

    public static <T> List<T> getMultiSelection(IEvaluationContext context, Class<T> type) {
        Object selection = context.getVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME);
        // A variable that is not an ISelection is passed on as null.
        return SwtUtils.getMultiSelection(selection instanceof ISelection ? (ISelection) selection : null, type);
    }
}
