/*
 * Lists the conversations of the review file in the editor the base view reports, when that
 * editor's input adapts to a conversation provider; otherwise the list is empty. Each entry pairs
 * a conversation with a CompareReference and adapts to that reference and to the conversation's
 * origin locator. On a double-click the open-compare-reference command runs with the selected
 * entries. The list is also the site's selection provider.
 */
package com.welvitro.collaborator.ui.views;

import com.welvitro.ccollab.datamodel.client.IConversationProvider;
import com.welvitro.ccollab.datamodel.client.ILocator;
import com.welvitro.ccollab.datamodel.client.impl.DMConversation;
import com.welvitro.ccollab.datamodel.client.impl.DMReviewFile;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.review.compare.CompareReference;
import com.welvitro.collaborator.ui.util.PlatformUIUtils;
import com.welvitro.util.commons.ObjectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;

/** The conversations of the review file in the active editor; opening one shows it in the compare editor. */
public class ConversationsView extends AbstractContextView {
    private ListViewer viewer;

    @Override
    public void createPartControl(Composite parent) {
        viewer = new ListViewer(parent);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.addDoubleClickListener(event -> {
            try {
                PlatformUIUtils.executeCommand(getSite(), "com.welvitro.collaborator.ui.commands.OpenCompareReference",
                        Map.of(), ((IStructuredSelection) event.getSelection()).toList());
            } catch (ExecutionException e) {
                // A failure is only logged, so a double-click that cannot run shows no dialog.
                CollaboratorUI.log(e.getMessage(), e);
            }
        });
        getSite().setSelectionProvider(viewer);
        reconsiderPart(getSite().getPage().getActiveEditor());
    }

    @Override
    protected void reconsiderPart(IWorkbenchPart part) {
        List<Entry> entries = new ArrayList<Entry>();
        IConversationProvider provider = part instanceof IEditorPart
                ? Adapters.adapt(((IEditorPart) part).getEditorInput(), IConversationProvider.class) : null;
        if (provider != null) {
            // The adapted provider must be a DMReviewFile, as this cast requires.
            DMReviewFile file = (DMReviewFile) provider;
            int reviewId = file.getChangelist().getScmMaterials().getReviewSummary().getId();
            for (DMConversation conversation : file.getConversations())
                entries.add(new Entry(conversation,
                        new CompareReference(reviewId, ObjectUtils.defaultIfNull(conversation.getVersionId(), file.getLatestVersionId()))));
        }
        viewer.setInput(entries);
    }

    @Override
    public void setFocus() {
        viewer.getControl().setFocus();
    }

    private record Entry(DMConversation conversation, CompareReference reference) implements IAdaptable {
        public <T> T getAdapter(Class<T> adapter) {
            // Any other adapter type gives null.
            return adapter == CompareReference.class ? adapter.cast(reference)
                    : adapter == ILocator.class ? adapter.cast(conversation.getOriginLocator()) : null;
        }

        @Override
        public String toString() {
            // The list shows each conversation's own text.
            return conversation.toString();
        }
    }
}
