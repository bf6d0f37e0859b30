package com.welvitro.ccollab.datamodel.client;

/** A location in a file that a conversation is attached to. */
public interface ILocator {
}
