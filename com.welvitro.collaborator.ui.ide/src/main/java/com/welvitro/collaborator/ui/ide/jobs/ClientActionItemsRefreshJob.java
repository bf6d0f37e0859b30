/*
 * Singleton background job that loads the client's action items from the server. When
 * workspace-file decoration is enabled, it then refreshes defect markers, resource properties and
 * the review decorator for every file those items reference. The constructor starts the job if
 * decoration is on. Each preference change restarts the job when decoration is on or the action
 * items view is visible, and stops it otherwise. Stopping runs the update again with an empty item
 * list.
 */
package com.welvitro.collaborator.ui.ide.jobs;

import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.client.IClientActionItem;
import com.welvitro.ccollab.datamodel.client.IClientAtomicChangelist;
import com.welvitro.ccollab.datamodel.client.IClientFile;
import com.welvitro.ccollab.datamodel.client.IClientScmMaterials;
import com.welvitro.ccollab.datamodel.client.impl.DMClientActionItem;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.client.exceptions.CollabClientException;
import com.welvitro.collaborator.jobs.AbstractActionItemsRefreshJob;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.resources.DefectMarkerUtils;
import com.welvitro.collaborator.resources.ResourcesUtil;
import com.welvitro.collaborator.ui.ide.views.ActionItemsView;
import com.welvitro.collections.ClosureReturn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class ClientActionItemsRefreshJob extends
		AbstractActionItemsRefreshJob<DMClientActionItem>
{
	public static final ClientActionItemsRefreshJob INSTANCE = new ClientActionItemsRefreshJob();
	
	private ClientActionItemsRefreshJob()
	{
		if (PrefsHelper.getPrefs().shouldDecorateWorkspaceFiles())
			start();
		
		PrefsHelper.addPreferenceChangeListener( new IEclipsePreferences.IPreferenceChangeListener()
		{
			// This reuses shouldReschedule, so a visible action items view keeps the job running
			// even with decoration off.
			public void preferenceChange( final IEclipsePreferences.PreferenceChangeEvent event )
			{
				if (shouldReschedule())
				{
					start();
				}
				else
				{
					stop();
				}
			}
		});
	}
	
	@Override
	protected List<DMClientActionItem> loadActionItems()
			throws CollabClientServerConnectivityException
	{
		try
		{
			return JsonAPIHandler.getClientActionItems(PrefsHelper.getPrefs().getClientGuid());
		}
		catch (CollabClientException e)
		{
			// A client error is rethrown as a connectivity error whose type is derived from the
			// exception, with JSON_CLIENT_SERVER passed as the default type and the original
			// message kept.
			throw new CollabClientServerConnectivityException(
					CollabClientServerConnectivityException.ConnectionErrorType.getErrorTypeByException(
							e, CollabClientServerConnectivityException.ConnectionErrorType.JSON_CLIENT_SERVER),
							e.getMessage());
		}
	}

	@Override
	protected IStatus doRun(IProgressMonitor monitor) throws CollabClientServerConnectivityException
	{
		// Loading uses its own monitor; the given one is used for the marker updates
		IStatus status = super.doRun(new NullProgressMonitor());
		// A failed load returns early, so markers and decorators keep their previous state.
		if (!status.isOK()) 
			return status;
		if (PrefsHelper.getPrefs().shouldDecorateWorkspaceFiles())
		{
			updateDecoratorsAndMarkers(getActionItems(), monitor);
		}
		
		return status;
	}
	
	/**
	 * Gathers files from each item's SCM materials, both directly and through their atomic
	 * changelists, without removing duplicates. stop calls this with an empty list.
	 */
	private void updateDecoratorsAndMarkers(List<DMClientActionItem> actionItems, IProgressMonitor monitor)
	{
		List<IClientFile> files = new ArrayList<IClientFile>();
		for(IClientActionItem actionItem : actionItems)
		{
			for (IClientScmMaterials scmMaterials : actionItem.getClientScmMaterials())
			{
				files.addAll(scmMaterials.getClientFiles());
				
				for (IClientAtomicChangelist changelist : scmMaterials.getClientAtomicChangelists())
				{
					files.addAll(changelist.getClientFiles());
				}
			}
		}
		
		DefectMarkerUtils.updateDefectMarkers(
				files, monitor);
		ResourcesUtil.updateResourceProperties(files);
		
		// The decorator refresh runs on the UI thread, and syncExec blocks this job until it
		// completes.
		Display.getDefault().syncExec( new Runnable()
		{
			@Override
			public void run()
			{
				PlatformUI.getWorkbench().getDecoratorManager().update(
						"com.welvitro.collaborator.ui.ide.reviewdecorator");
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public boolean shouldReschedule()
	{
		if (PrefsHelper.getPrefs().shouldDecorateWorkspaceFiles())
		{
			return true;
		}
		
		// ActionItemsView.isVisible is read on the UI thread and handed back through the
		// ClosureReturn holder, because the anonymous Runnable cannot assign a local variable.
		final ClosureReturn<Boolean> viewVisible = ClosureReturn.create();
		Display.getDefault().syncExec( new Runnable()
		{
			@Override
			public void run()
			{
				viewVisible.set(ActionItemsView.isVisible());
			}
		});
		
		return viewVisible.get();
	}
	
	@Override
	public void stop()
	{
		super.stop();
		
		// This runs on the calling thread with a null monitor, so stop does the marker and
		// decorator work synchronously.
		updateDecoratorsAndMarkers(
				Collections.<DMClientActionItem> emptyList(), new NullProgressMonitor());
	}
}
