/*
 * Reports a current ILocator through its one method and holds no state.
 */
package com.welvitro.collaborator.ui.review;

import com.welvitro.ccollab.datamodel.client.ILocator;

public interface IConversationContext {
    ILocator getCurrentLocator();
}
