package com.welvitro.ccollab.datamodel.client;

/** Comments and defects at one location of a review file. */
public interface IConversation {
    /** Where the conversation was started. */
    ILocator getOriginLocator();

    /** The conversation's location in the given version. */
    ILocator getLocator(IVersion version);

    /** The comments and defects, one per line. */
    String getText();
}
