/*
 * Anything that can list its conversations, such as a review file.
 */
package com.welvitro.ccollab.datamodel.client;

public interface IConversationProvider {
    java.util.Collection<? extends IConversation> getConversations();
}
