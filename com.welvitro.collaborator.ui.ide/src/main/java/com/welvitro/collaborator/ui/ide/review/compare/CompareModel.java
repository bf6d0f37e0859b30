/*
 * Builds the input for an Eclipse compare editor that shows one review file's after side against
 * its before side, where each side is a server version or a local workspace file. prepareInput
 * picks a path from the after version's file type: plain content becomes one DiffNode, documents
 * become a parent node with one child per page, and URLs become a one-sided node. When the after
 * side is local, prepareInputContent creates a LocatorMapper and registers a workspace listener;
 * getLocator, isAfterFileModified and the listener read that mapper, and dispose removes the
 * listener. configureVersionSelect fills two combos and, on any selection, swaps in a new model
 * and disposes this one.
 */
package com.welvitro.collaborator.ui.ide.review.compare;

import com.google.common.base.Preconditions;
import com.welvitro.ccollab.binary.ZoomScale;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.ccollab.datamodel.client.ChangeType;
import com.welvitro.ccollab.datamodel.client.FileType;
import com.welvitro.ccollab.datamodel.client.IClientSystemGlobals;
import com.welvitro.ccollab.datamodel.client.IConversation;
import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.IReviewFile;
import com.welvitro.ccollab.datamodel.client.IVersion;
import com.welvitro.ccollab.datamodel.client.OverallLocator;
import com.welvitro.collaborator.ClientContentManager;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.NotAllowedToAccessVersionContentException;
import com.welvitro.collaborator.jobs.FileRefreshJob;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.resources.LocatorMapper;
import com.welvitro.collaborator.resources.ResourcesUtil;
import com.welvitro.collaborator.ui.review.IConversationContext;
import com.welvitro.collaborator.ui.review.compare.AbstractCompareModel;
import com.welvitro.collaborator.ui.review.compare.ICompareConfig;
import com.welvitro.collaborator.ui.review.compare.ICompareModel;
import com.welvitro.collaborator.ui.review.compare.ICompareModelListener;
import com.welvitro.collaborator.ui.review.compare.ServerCompareVersion;
import com.welvitro.collaborator.ui.review.compare.ServerContentCompareVersion;
import com.welvitro.collaborator.ui.review.compare.ServerPageCompareVersion;
import com.welvitro.collections.Pair;
import com.welvitro.jface.ComboViewer2;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.jface.LabelProvider2;
import com.welvitro.jface.MultiLabelProvider;
import com.welvitro.jface.MultiViewerComparator;
import com.welvitro.jface.StructuredContentProvider2;
import com.welvitro.jface.StructuredViewer2;
import com.welvitro.jface.ViewerComparator2;
import com.welvitro.util.ListenerList;
import com.welvitro.util.SmartBearUtils;
import com.welvitro.util.commons.ObjectUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.compare.structuremergeviewer.Differencer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.ui.synchronize.SaveableCompareEditorInput;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.dialogs.ResourceListSelectionDialog;

public class CompareModel extends AbstractCompareModel
{
	/**
	 * Receives afterFileModifiedChanged calls from resourceChangeListener each time the workspace
	 * reports a change.
	 */
	private final ListenerList<ICompareModelListener> listeners;

	// pass null for afterFile or beforeFile to indicate that it is a 
	// server element, otherwise,  a local file
	private final IVersion afterVersion;
	private final IFile afterFile;
	private final IVersion beforeVersion;
	private final IFile beforeFile;
	/**
	 * Side codes passed to createVersionSelectViewer; only the AFTER side gets labels and entries
	 * for local files.
	 */
	private final int AFTER = 1;
	private final int BEFORE = 2;

	/**
	 * Set only by prepareInputContent when afterFile is non-null, so it stays null for a server
	 * after side and for document or URL input; getLocator, isAfterFileModified and
	 * resourceChangeListener branch on that null.
	 */
	private LocatorMapper fileLocatorMapper;

	/**
	 * Either file may be null, but both versions are required; the checks run after super and the
	 * field assignments, so a null version still throws IllegalArgumentException before the object
	 * is used.
	 */
	public CompareModel( FileRefreshJob refreshJob, IClientSystemGlobals clientSystemGlobals, IReviewFile reviewFile, IVersion afterVersion, IFile afterFile, IVersion beforeVersion, IFile beforeFile )
	{
		super(refreshJob, clientSystemGlobals, reviewFile);
		this.listeners = new ListenerList<ICompareModelListener>();
		this.afterVersion = afterVersion;
		this.beforeVersion = beforeVersion;
		this.afterFile = afterFile;
		this.beforeFile = beforeFile;
		Preconditions.checkArgument( afterVersion != null, "afterVersion must not be null");
		Preconditions.checkArgument( beforeVersion != null, "beforeVersion must not be null");
	}
	
	@Override
	public ICompareConfig getConfig()
	{
		// A local side is recorded as LOCAL_FILE_VERSION_ID instead of its version id, so the
		// config shows which sides were local files.
		return new CompareConfig(super.getReviewFile().getId(), afterFile != null ? CompareConfig.LOCAL_FILE_VERSION_ID : afterVersion.getId(), beforeFile != null ? CompareConfig.LOCAL_FILE_VERSION_ID : beforeVersion.getId());
	}

	@Override
	public String getTitle()
	{
		// Uses only the last path segment, so a path such as src/a/Foo.java gives the title
		// Foo.java.
		return FilenameUtils.getName(afterVersion.getPath());
	}

	@Override
	public void configure( CompareConfiguration compareConfiguration )
	{
		// For a deleted after version only the right label is set, and it carries the after
		// version's title; otherwise left is after and right is before, matching the left and
		// right order of the DiffNodes built below.
		if (ChangeType.DELETED.equals(afterVersion.getChangeType()) )
			compareConfiguration.setRightLabel(afterVersion.getTitle());
		else
		{
			compareConfiguration.setRightLabel(beforeVersion.getTitle());
			compareConfiguration.setLeftLabel(afterVersion.getTitle());
		}
		// The ignore-whitespace preference is read on each call, so a reconfigured editor picks up
		// the current setting.
		compareConfiguration.setProperty( CompareConfiguration.IGNORE_WHITESPACE, PrefsHelper.getPrefs().getIgnoreWhitespace() );
	}

	@Override
	public Object prepareInput( IProgressMonitor monitor ) throws CoreException, CollabClientServerConnectivityException, IOException, NotAllowedToAccessVersionContentException
	{
        String errorMessageProductName = "We're sorry, " + Product.current.getProductName();
        String errorMessageEnterprise = "however, the Enterprise edition does. If you would like to speak " +
                "with our sales team about a trial upgrade, please send an email to sales@vendor.example.";

		// Document, spreadsheet and image types first check the product's feature flags and throw
		// before any content is downloaded; URL has no check, and every other type goes straight
		// to prepareInputContent.
		switch ( afterVersion.getFileType() )
		{
			case DOCUMENT:
                if (!Product.getFeatures().supportsDocumentReview() ) {
                    throw new NotAllowedToAccessVersionContentException(errorMessageProductName +
                            " does not support reviews of document files; " + errorMessageEnterprise);
                }

				return prepareInputDocument( monitor );

			case SPREADSHEET:
                if (!Product.getFeatures().supportsSpreadsheetReview() ) {
                    throw new NotAllowedToAccessVersionContentException(errorMessageProductName +
                            " does not support reviews of spreadsheet files; " + errorMessageEnterprise);
                }

				return prepareInputContent( monitor );

			case IMAGE:
                if (!Product.getFeatures().supportsImageReview() ) {
                    throw new NotAllowedToAccessVersionContentException(errorMessageProductName +
                            " does not support reviews of image files; " + errorMessageEnterprise);
                }
				return prepareInputContent( monitor );

			case URL:
				return prepareInputUrl();

			default:
				return prepareInputContent( monitor );
		}
	}

	private DiffNode prepareInputContent( IProgressMonitor monitor ) throws CoreException, CollabClientServerConnectivityException, IOException, NotAllowedToAccessVersionContentException
	{
		// With a local after file the total is 200 so the locator mapping gets 100 ticks;
		// setWorkRemaining(100) below then leaves two 50-tick downloads either way.
		SubMonitor progress = SubMonitor.convert( monitor, afterFile == null ? 100 : 200 );
		if ( afterFile != null )
		{
			fileLocatorMapper = new LocatorMapper( afterFile, getReviewFile().getId() );

			// Passes all of the review file's conversations to the mapper up front, so later
			// getLocator calls reuse the same mapper.
			fileLocatorMapper.promoteToFile( getReviewFile().getConversations(), progress.newChild( 100 ) );

			// Registered for POST_CHANGE only; dispose removes it under the same afterFile check.
			afterFile.getWorkspace().addResourceChangeListener( resourceChangeListener, IResourceChangeEvent.POST_CHANGE );
		}

		progress.setWorkRemaining( 100 );
		ClientContentManager contentManager = Collaborator.getContentManager();
		ITypedElement afterElement = null, beforeElement = null;
		if ( afterFile == null )
		{
			// A deleted after version leaves afterElement null, giving an empty left side.
			if ( !ChangeType.DELETED.equals( afterVersion.getChangeType() ))
			{
				progress.subTask( "Downloading " + afterVersion.getTitle() );
				afterElement = new ServerContentCompareVersion( afterVersion, contentManager.getContent( afterVersion, progress.newChild( 50 ) ) );
			}
		} else
		{
			afterElement = SaveableCompareEditorInput.createFileElement( afterFile );
		}

		progress.setWorkRemaining( 50 );
		if ( beforeFile == null )
		{
			// The before side is skipped only when the after version is ADDED and both sides hold
			// the same version id; for example, an added file shown as version 7 against version 7
			// leaves beforeElement null, and with both sides on the server that gives ADDITION.
			if ( !(ChangeType.ADDED.equals( afterVersion.getChangeType() ) && beforeVersion.getId() == afterVersion.getId()) )
			{
				progress.subTask( "Downloading " + beforeVersion.getTitle() );
				beforeElement = new ServerContentCompareVersion( beforeVersion, contentManager.getContent( beforeVersion, progress.newChild( 50 ) ) );
			}
		} else
		{
			beforeElement = SaveableCompareEditorInput.createFileElement( beforeFile );
		}

		int diffKind;
		// With both sides on the server the kind comes from comparing content MD5 values, with no
		// stream reads; once a local file is involved the bytes themselves are compared.
		if ( afterFile == null && beforeFile == null )
		{
			if ( afterElement != null )
			{
				if ( beforeElement != null )
					diffKind = afterVersion.getContentMd5().equals( beforeVersion.getContentMd5() ) ? Differencer.NO_CHANGE : Differencer.CHANGE;
				else
					diffKind = Differencer.ADDITION;
			}
			else
			{
				if ( beforeElement != null )
					diffKind = Differencer.DELETION;
				else
					throw new IllegalStateException("Both after and before versions are null");
			}
		}
		else
		{
			InputStream afterStream = null;
			InputStream beforeStream = null;
			try
			{
				// Both element kinds built above are read through IStreamContentAccessor; a null
				// element gives a null stream, which contentsEqual treats as differing from any
				// present stream.
				afterStream = afterElement == null ? null : ((IStreamContentAccessor)afterElement).getContents();
				beforeStream = beforeElement == null ? null : ((IStreamContentAccessor)beforeElement).getContents();
				diffKind = contentsEqual( afterStream, beforeStream ) ? Differencer.NO_CHANGE : Differencer.CHANGE;
			}
			finally
			{
				// Both streams are closed even when reading throws; closeQuietly accepts null, so
				// a missing side needs no check.
				IOUtils.closeQuietly( afterStream );
				IOUtils.closeQuietly( beforeStream );
			}
		}

		// No ancestor is given, so this is a two-way compare with after on the left and before on
		// the right.
		DiffNode diffNode = new DiffNode( diffKind, null, afterElement, beforeElement );
		
		if ( afterVersion.getFileType() == FileType.DOCUMENT && beforeVersion.getFileType() == FileType.DOCUMENT )
		{
			for ( int page = 0; page < Math.max( afterVersion.getNumPages(), beforeVersion.getNumPages() ); page++ )
			{
				int kind;
				if ( afterVersion.getNumPages() <= page )
					kind = Differencer.ADDITION;
				else if ( beforeVersion.getNumPages() <= page )
					kind = Differencer.DELETION;
				else
					kind = Differencer.CHANGE;

				DiffNode pageNode = new DiffNode( kind );

				if ( kind != Differencer.ADDITION )
					pageNode.setLeft( new ServerPageCompareVersion( afterVersion, page, contentManager.getPageContent( afterVersion, page + 1, ZoomScale.ONEHUNDRED_PERCENT, new NullProgressMonitor() ) ) );

				if ( kind != Differencer.DELETION )
					pageNode.setRight( new ServerPageCompareVersion( beforeVersion, page, contentManager.getPageContent( beforeVersion, page + 1, ZoomScale.ONEHUNDRED_PERCENT, new NullProgressMonitor() ) ) );

				diffNode.add( pageNode );
			}
		}

		return diffNode;
	}

	/**
	 * Builds the page tree without downloading whole documents; the parent node carries version
	 * elements only.
	 */
	private DiffNode prepareInputDocument( IProgressMonitor monitor ) throws CollabClientServerConnectivityException, IOException, NotAllowedToAccessVersionContentException
	{
		ITypedElement afterCompareVersion = null, beforeCompareVersion;

		if ( !ChangeType.DELETED.equals( afterVersion.getChangeType() ) )
		{
            afterCompareVersion = new ServerCompareVersion(afterVersion);
        }
		if ( !(ChangeType.ADDED.equals( afterVersion.getChangeType() ) && beforeVersion.getId() == afterVersion.getId()) )
		{
			beforeCompareVersion = new ServerCompareVersion(beforeVersion);
		}
		else
		{
			beforeCompareVersion = null;
		}

		// The parent node is always CHANGE, since document content is not compared here.
		DiffNode documentNode = new DiffNode( Differencer.CHANGE, null, afterCompareVersion, beforeCompareVersion );

		// Iterates up to the larger page count; for example, with 3 after pages and 5 before
		// pages, pages 0 to 2 are CHANGE with both sides and pages 3 and 4 are ADDITION with only
		// a right side.
		for ( int page = 0; page < Math.max( afterVersion.getNumPages(), beforeVersion.getNumPages() ); page++ )
		{
			int kind;
			if ( afterVersion.getNumPages() <= page )
				kind = Differencer.ADDITION;
			else if ( beforeVersion.getNumPages() <= page )
				kind = Differencer.DELETION;
			else
				kind = Differencer.CHANGE;

			DiffNode pageNode = new DiffNode( kind );

			if ( kind != Differencer.ADDITION )
				pageNode.setLeft( new ServerPageCompareVersion( afterVersion, page, Collaborator.getContentManager().getPageContent( afterVersion, page + 1, ZoomScale.ONEHUNDRED_PERCENT, new NullProgressMonitor() ) ) );

			if ( kind != Differencer.DELETION )
				pageNode.setRight( new ServerPageCompareVersion( beforeVersion, page, Collaborator.getContentManager().getPageContent( beforeVersion, page + 1, ZoomScale.ONEHUNDRED_PERCENT, new NullProgressMonitor() ) ) );

			documentNode.add( pageNode );
		}

		return documentNode;
	}

	private DiffNode prepareInputUrl()
	{
		// URL input shows one server side only, with no right element.
		ServerCompareVersion compareVersion = new ServerCompareVersion( ObjectUtils.defaultIfNull( afterVersion, beforeVersion ) );

		return new DiffNode( Differencer.CHANGE, null, compareVersion, null );
	}

	/**
	 * Compares one byte at a time until both streams end together; a shorter stream returns -1
	 * against a real byte and so counts as different, for example ab against abc fails on the
	 * third read.
	 */
	protected boolean contentsEqual( InputStream after, InputStream before ) throws IOException
	{
		if ( after == null && before == null )
			return true;
		if ( after == null )
			return false;
		if ( before == null )
			return false;

		for ( ; ; )
		{
			int afterByte = after.read();
			int beforeByte = before.read();

			if ( afterByte == -1 && beforeByte == -1 )
				return true;

			if ( afterByte != beforeByte )
				return false;
		}

	}

	/**
	 * For a local after file the conversation is mapped through the mapper on each call; otherwise
	 * overall conversations keep the overall locator and all others are located in the after
	 * version.
	 */
	public ILocator getLocator( IConversation conversation )
	{
		// fileLocatorMapper is only set if afterVersion is a local file
		if ( fileLocatorMapper != null )
		{
			return fileLocatorMapper.promoteToFile( Collections.singleton( conversation ), new NullProgressMonitor() ).get( conversation );
		}
		else
		{
			// if conversation is an overall conversation, return the overall locator 
			if ( OverallLocator.INSTANCE.equals( conversation.getOriginLocator() ) )
			{
				return OverallLocator.INSTANCE;
			}
			else
			{
				return conversation.getLocator( afterVersion );
			}
		}
	}

	@Override
	public IVersion getNewConversationVersion()
	{
		// New conversations attach to the after version even when a local file is shown in its
		// place.
		return afterVersion;
	}

	/**
	 * Initial selections are set before the listener is added, so they do not trigger a rebuild;
	 * the one listener serves both combos and reads both viewers on every change.
	 */
	public void configureVersionSelect( final CCombo afterCombo, final CCombo beforeCombo, final IReusableEditor editor, final IConversationContext convoContext )
	{
		final StructuredViewer2<IReviewFile, Object> afterViewer = createVersionSelectViewer( afterCombo, AFTER );
		final StructuredViewer2<IReviewFile, Object> beforeViewer = createVersionSelectViewer( beforeCombo, BEFORE );

		afterViewer.setSelection( Collections.singletonList( afterFile == null ? afterVersion : afterFile) );
		beforeViewer.setSelection( Collections.singletonList( beforeFile == null ? beforeVersion : beforeFile ) );

		ISelectionChangedListener2<Object> selectionListener = new ISelectionChangedListener2<Object>()
		{
			@Override
			public void selectionChanged( List<Object> selection )
			{
				Pair<IVersion, IFile> after = resolveSelection( afterViewer );

				Pair<IVersion, IFile> before = resolveSelection( beforeViewer );

				// Each change builds a fresh model from both current selections, so changing one
				// combo keeps the other side as it is.
				ICompareModel newCompareModel = new CompareModel( getRefreshJob(), getClientSystemGlobals(), getReviewFile(), after.getA(), after.getB(), before.getA(), before.getB() );

				ReviewFileCompareEditorInput input = new ReviewFileCompareEditorInput( editor.getEditorSite().getPage(), newCompareModel, convoContext.getCurrentLocator() );

				editor.setInput( input );

				input.broadcastReconsiderPart();

				// This model is disposed only after the editor has the new input, which removes
				// this model's workspace listener.
				CompareModel.this.dispose();
			}


		};

		afterViewer.addPostSelectionChangedListener( selectionListener );
		beforeViewer.addPostSelectionChangedListener( selectionListener );
	}

	/**
	 * A selected version gives the pair (version, null); anything else pairs the first of the
	 * review file's versions with a local file, so the order of getVersions decides which version
	 * a local file stands for.
	 */
	private Pair<IVersion, IFile> resolveSelection( StructuredViewer2<IReviewFile, Object> viewer )
	{
		IVersion version;
		IFile file;

		Object selection = SmartBearUtils.getFirstObject( viewer.getSelection() );
		if ( selection instanceof IVersion )
		{
			version = (IVersion)selection;
			file = null;
		}
		else
		{
			version = SmartBearUtils.getFirstObject( getReviewFile().getVersions() );
			if ( selection instanceof IFile )
			{
				file = (IFile)selection;
			}
			else
			{
				// The prompt entry opens a blocking workspace file dialog pre-filtered by the
				// version's file name; cancelling leaves the file null, so the new model treats
				// that side as the server version.
				LocalFileSelectionDialog dialog = new LocalFileSelectionDialog( viewer.getControl().getShell(), FilenameUtils.getName( version.getPath() ) );
				dialog.setTitle( "Select local file" );
				dialog.setAllowUserToToggleDerived( true );
				dialog.setBlockOnOpen( true );
				if ( dialog.open() == IDialogConstants.OK_ID )
				{
					file = SmartBearUtils.getFirstObject( dialog.getResult() );
				}
				else
				{
					file = null;
				}
			}
		}

		return Pair.of( version, file );
	}

	/**
	 * Both combos list every changed version, and only the after combo may also list a local file
	 * or the prompt entry.
	 */
	private StructuredViewer2<IReviewFile, Object> createVersionSelectViewer( CCombo combo, final int side )
	{
		StructuredViewer2<IReviewFile, Object> viewer = ComboViewer2.create( combo );
		MultiLabelProvider labelProvider = new MultiLabelProvider();
		labelProvider.set( IVersion.class, new LabelProvider2<IVersion>(){
			@Override
			public String getText( IVersion element )
			{
				return element.getTitle();
			}
		} );
		if ( side == AFTER )
		{
			labelProvider.set( IFile.class, new LabelProvider2<IFile>(){
				@Override
				public String getText( IFile element )
				{
					return "Local File";
				}
			} );
			labelProvider.set( PromptForLocalFile.class, new LabelProvider2<PromptForLocalFile>(){
				@Override
				public String getText( PromptForLocalFile element )
				{
					return "Local File...";
				}
			} );
		}
		viewer.setLabelProvider( labelProvider );

		viewer.setContentProvider( new StructuredContentProvider2<IReviewFile, Object>(){
			@Override
			public Collection<? extends Object> getElements( IReviewFile reviewFile )
			{
				List<? extends IVersion> versions = reviewFile.getChangedVersions();
				IVersion latestVersion = SmartBearUtils.getFirstObject( versions );
				List<Object> elements = new ArrayList<Object>();

				// When either side is already local, the after combo offers that file, preferring
				// afterFile over beforeFile, and no prompt entry is added.
				if ( afterFile != null || beforeFile != null )
				{
					if ( side == AFTER )
						elements.add( ObjectUtils.defaultIfNull( afterFile, beforeFile ) );
				}
				else
				{
					// Otherwise, for a non-document latest version, the after combo offers the
					// workspace file matching the version's local file, or the prompt entry when
					// none is found.
					if ( latestVersion.getFileType() != FileType.DOCUMENT && side == AFTER )
					{
						// TODO: really should do this asynchronously
						IFile resource = null;
						File localFile = latestVersion.getLocalFile();
						if ( localFile != null )
						{
							resource = ResourcesUtil.findFile( localFile );
						}
						if ( resource != null )
						{
							elements.add( resource );
						}
						else
						{
							elements.add( PromptForLocalFile.INSTANCE );
						}
					}
				}

				elements.addAll( versions );

				return elements;
			}
		} );
		MultiViewerComparator viewerComparator = new MultiViewerComparator();
		// Ranks local files as 1, the prompt entry as 2 and versions as 3, grouping the entries by
		// kind.
		viewerComparator.set( Object.class, new ViewerComparator2<Object>(){
			@Override
			public int category( Object element )
			{
				if ( element instanceof IFile )
					return 1;
				else if ( element instanceof PromptForLocalFile )
					return 2;
				else
					return 3;
			}
		} );
		viewerComparator.set( IVersion.class, new ViewerComparator2<IVersion>(){
			@Override
			public int compare( Viewer viewer, IVersion v1, IVersion v2 )
			{
				// Versions within their group are ordered by date, oldest first.
				return v1.getDate().compareTo( v2.getDate() );
			}
		} );

		viewer.setComparator( viewerComparator );
		// The input is set only after the label provider, content provider and comparator are in
		// place, so the first fill uses all of them.
		viewer.setInput( getReviewFile() );

		return viewer;
	}

	public boolean isAfterVersionLocalFile()
	{
		return afterFile != null;
	}

	public boolean isAfterFileModified()
	{
		// Returns false whenever no mapper exists, which includes every server after side.
		return fileLocatorMapper != null && fileLocatorMapper.isDifferentFromVersion( afterVersion.getId(), afterVersion.getContentMd5(), new NullProgressMonitor() );
	}

	public void addCompareModelListener( ICompareModelListener listener )
	{
		listeners.add( listener );
	}

	public void removeCompareModelListener( ICompareModelListener listener )
	{
		listeners.remove( listener );
	}

	// notifies listeners whether the local after file differs from the after version
	private IResourceChangeListener resourceChangeListener = new IResourceChangeListener(){
		@Override
		public void resourceChanged( IResourceChangeEvent event )
		{
			// Any POST_CHANGE event in the workspace triggers a new comparison, and listeners
			// receive the current value each time, whether or not it changed.
			if ( fileLocatorMapper == null )
				return;

			boolean afterFileModified = fileLocatorMapper.isDifferentFromVersion( afterVersion.getId(), afterVersion.getContentMd5(), new NullProgressMonitor() );
			for ( ICompareModelListener listener : listeners.getListeners() )
			{
				listener.afterFileModifiedChanged( afterFileModified );
			}
		}
	};

	@Override
	public void dispose()
	{
		// Mirrors the registration condition in prepareInputContent, which also adds the listener
		// only for a local after file.
		if ( afterFile != null && resourceChangeListener != null )
		{
			afterFile.getWorkspace().removeResourceChangeListener( resourceChangeListener );
		}
	}

	/**
	 * Marker element in the after combo meaning that a local file should be chosen; selecting it
	 * makes resolveSelection open the file dialog.
	 */
	enum PromptForLocalFile
	{
		INSTANCE;
	}

	/**
	 * Lists workspace files only, and a blank filter falls back to the given file name so the list
	 * starts pre-filtered.
	 */
	private final class LocalFileSelectionDialog extends ResourceListSelectionDialog
	{
		private final String name;

		private LocalFileSelectionDialog( Shell parentShell, String name )
		{
			super( parentShell, ResourcesPlugin.getWorkspace().getRoot(), IResource.FILE );
			this.name = name;
		}

		@Override
		protected String adjustPattern()
		{
			String pattern = super.adjustPattern();

			if ( StringUtils.isBlank( pattern ) )
			{
				pattern = name;
			}
			return pattern;
		}

		@Override
		public void create()
		{
			super.create();

			// Refreshes once the controls exist so the list fills using the name pattern before
			// the user types anything.
			refresh( true );
		}
	}

	@Override
	public IFile getLocalFile()
	{
	    // Only the after side's local file is reported; a local before file is not returned here.
	    return afterFile;
	}
}
