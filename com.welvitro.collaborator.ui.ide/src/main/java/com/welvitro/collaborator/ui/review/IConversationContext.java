package com.welvitro.collaborator.ui.review;

import com.welvitro.ccollab.datamodel.client.ILocator;

/** Knows the location in a file where the user is, for conversations there. */
public interface IConversationContext {
    ILocator getCurrentLocator();
}
