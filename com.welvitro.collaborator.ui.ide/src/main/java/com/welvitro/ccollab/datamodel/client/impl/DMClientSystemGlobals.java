package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IClientSystemGlobals;

/** The server's settings for clients, as its JSON gives them. */
public class DMClientSystemGlobals implements IClientSystemGlobals {
    private String serverVersion;

    public String getServerVersion() {
        return serverVersion;
    }
}
