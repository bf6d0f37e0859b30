/*
 * Command handler that collects workspace resources from the selection and opens the Add to Review
 * wizard on them. Plain resources, resource mappings and synchronize-view elements are merged into
 * one ordered list without duplicates. execute saves editors, builds the list, checks each
 * project's SCM provider and may warn once. It then stores the list and a
 * ClientConfigurationManager in fields that getChangesSelectionPage reads during super.execute.
 * The command is disabled while any selected synchronize element is an incoming change.
 */
package com.welvitro.collaborator.ui.ide.actions;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.resources.ResourcesUtil;
import com.welvitro.collaborator.team.ClientConfigurationManager;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ide.wizards.WorkspaceChangesSelectionPage;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.scm.ScmConfigurationException;

import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.mapping.ResourceMapping;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.synchronize.SyncInfo;
import org.eclipse.team.ui.synchronize.ISynchronizeModelElement;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

public class AddResourcesToReviewHandler extends AbstractAddToReviewHandler {

	/**
	 * Incoming changes are not local edits, so they cannot be added to a review.
	 */
	static final Predicate<ISynchronizeModelElement> INCOMING_SYNC_PREDICATE = new Predicate<ISynchronizeModelElement>() {
		@Override public boolean apply(ISynchronizeModelElement element) {
			// Only the direction bits of the kind are compared. For example, a conflicting change
			// has both direction bits set, so it does not count as incoming.
			return (element.getKind() & SyncInfo.DIRECTION_MASK) == SyncInfo.INCOMING;
		}
	};

	/**
	 * Set by execute and read by getChangesSelectionPage during super.execute; the values belong
	 * only to the run in progress.
	 */
	private List<IResource> selectionResources;
	private ClientConfigurationManager clientConfigManager;

	public AddResourcesToReviewHandler() {
		super("Add files");
	}

	@Override
	public void setEnabled(Object evaluationContext) {
		List<ISynchronizeModelElement> selection =
			PlatformUIUtils.getMultiSelection((IEvaluationContext)evaluationContext, ISynchronizeModelElement.class);

		// Any incoming element disables the command. An empty selection, or one with no
		// synchronize elements, leaves it enabled.
		setBaseEnabled(!Iterables.any(selection, INCOMING_SYNC_PREDICATE));
	}

	private List<IResource> getSelectionResources(ExecutionEvent event) throws ExecutionException {
		// The LinkedHashSet drops a resource that arrives twice, for example directly and through
		// its synchronize element, and keeps first-seen order.
		LinkedHashSet<IResource> resources = Sets.newLinkedHashSet();

		resources.addAll(PlatformUIUtils.getMultiSelection(event, IResource.class));

		try {
			resources.addAll(ResourcesUtil.toResources(PlatformUIUtils.getMultiSelection(event, ResourceMapping.class)));
		}
		catch (CoreException e) {
			throw new ExecutionException("Could not get Files for Add to Review Wizard", e);
		}

		// Synchronize elements with no resource are skipped.
		for (ISynchronizeModelElement syncElement : PlatformUIUtils.getMultiSelection(event, ISynchronizeModelElement.class)) {
			IResource resource = syncElement.getResource();
			if (resource != null) {
				resources.add(resource);
			}
		}

		return Lists.newArrayList(resources);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Asks the user to save any dirty editors before the files are gathered.
		PlatformUI.getWorkbench().saveAllEditors(true);

		selectionResources = getSelectionResources(event);
		clientConfigManager = new ClientConfigurationManager();

		// Limits the warning to at most one dialog per command, however many unsupported files are
		// selected.
		boolean foundUnsupportedSCM = false;
		for (IResource resource : selectionResources) {
			RepositoryProvider provider = RepositoryProvider.getProvider(resource.getProject());
			try {
				if (!clientConfigManager.isSupportedSCM(provider)) {
					// The warning also depends on the warnUnsupportedSCM preference. While that
					// preference is false, the flag stays unset and no dialog appears.
					if (!foundUnsupportedSCM && PrefsHelper.getPrefs().getWarnUnsupportedSCM()) {
						MessageDialogWithToggle dialog = MessageDialogWithToggle.openWarning(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Unsupported SCM System or Client",
								"Some of the files you have selected are managed by an SCM System or SCM client that is not supported by this version of Collaborator.  They will be treated as uncontrolled files.",
								"Don't display this warning again", false, null, null);
						// Ticking the toggle writes false under warnUnsupportedSCM and flushes it
						// to persist the choice; a flush failure is only logged.
						if (dialog.getToggleState()) {
							IEclipsePreferences prefsNode = PrefsHelper.getEclipsePrefsNode();
							prefsNode.putBoolean("warnUnsupportedSCM", false);
							try {
								prefsNode.flush();
							} catch (BackingStoreException e) {
								CollaboratorUI.log("Could not save 'Don't warn of unsupported SCMs' preference", e);
							}
						}
						foundUnsupportedSCM = true;
					}
				}
			} catch (ScmConfigurationException e) {
				// A configuration error shows an error dialog and ends the command without opening
				// the wizard.
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				CollaboratorUI.openError(shell, "Configuration Problem", e, true, true);
				return null;
			}
		}

		// Unsupported files stay in the list; as the warning says, they are handled as
		// uncontrolled files.
		return super.execute(event);
	}

	@Override
	protected IChangesSelectionPage getChangesSelectionPage(ExecutionEvent event) throws ExecutionException {
		// Relies on execute having set both fields before super.execute calls this method.
		return new WorkspaceChangesSelectionPage(clientConfigManager, selectionResources);
	}
}
