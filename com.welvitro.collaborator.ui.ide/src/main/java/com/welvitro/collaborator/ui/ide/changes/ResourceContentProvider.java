/*
 * Tree content provider that lists workspace resources together with modified files that no longer
 * exist. The constructor records each missing file and missing ancestor under its parent, and
 * getChildren appends these records to the usual workbench children.
 */
package com.welvitro.collaborator.ui.ide.changes;

import com.welvitro.util.commons.ArrayUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;

public class ResourceContentProvider extends BaseWorkbenchContentProvider
{
	/**
	 * Maps a parent to its missing children. For example, a missing a/b/c.txt under a missing
	 * folder b puts c.txt under b and b under a. The Set keeps b once when several files share it.
	 */
	private Map<IResource, Set<IResource>> deletedResourcesByParent =
		new HashMap<IResource, Set<IResource>>();
	
	public ResourceContentProvider( Collection<IFile> modifiedFiles )
	{
		for( IResource resource : modifiedFiles )
		{
			// Register every missing resource, walking up through missing parents
			while(resource.isPhantom() || !resource.exists())
			{
				IContainer parent = resource.getParent();
				if (!deletedResourcesByParent.containsKey(parent))
					deletedResourcesByParent.put(parent, new HashSet<IResource>());
				
				deletedResourcesByParent.get(parent).add(resource);
				
				resource = parent;
			}
		}
	}

	@Override
	public Object[] getChildren( Object element )
	{
		Object[] existingChildren = super.getChildren(element);
		if (deletedResourcesByParent.containsKey(element))
		{
			Object[] deletedChildren = deletedResourcesByParent.get(element)
				.toArray();
			return ArrayUtils.addAll(existingChildren, deletedChildren);
		}
		
		return existingChildren;
	}
	
	@Override
	public Object[] getElements( Object element )
	{
		// The viewer input must be a Collection, whose items become the root elements; any other
		// input throws ClassCastException.
		return ((Collection<?>) element).toArray(); 
	}
}
