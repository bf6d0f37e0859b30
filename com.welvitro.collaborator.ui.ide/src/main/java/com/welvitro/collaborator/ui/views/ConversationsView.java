package com.welvitro.collaborator.ui.views;

import org.eclipse.swt.widgets.Composite;

/** The conversations of the review file in the active editor. */
public class ConversationsView extends AbstractContextView {
    @Override
    public void createPartControl(Composite parent) {
    }

    @Override
    public void setFocus() {
    }
}
