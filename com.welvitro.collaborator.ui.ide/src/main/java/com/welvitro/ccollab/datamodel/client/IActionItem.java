package com.welvitro.ccollab.datamodel.client;

/** Something the user is asked to do on the server. */
public interface IActionItem {
    /** The kind of item; JsonAPIHandler.isUserActionRequired tells whether it is urgent. */
    String getType();
}
