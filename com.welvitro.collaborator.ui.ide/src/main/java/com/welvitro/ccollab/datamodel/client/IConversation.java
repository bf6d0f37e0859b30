/*
 * Conversation giving its origin location and its location in any version.
 */
package com.welvitro.ccollab.datamodel.client;

public interface IConversation {
    ILocator getOriginLocator();

    ILocator getLocator(IVersion version);
}
