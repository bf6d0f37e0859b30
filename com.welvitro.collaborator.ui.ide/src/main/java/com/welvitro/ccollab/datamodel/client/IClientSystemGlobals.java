package com.welvitro.ccollab.datamodel.client;

/** Server-wide settings handed to the client. */
public interface IClientSystemGlobals {
    String getServerVersion();
}
