package com.welvitro.ccollab.datamodel.client;

/** Has conversations, such as a review file. */
public interface IConversationProvider {
    java.util.Collection<? extends IConversation> getConversations();
}
