/*
 * Empty implementation of IClientSystemGlobals with no state of its own.
 */
package com.welvitro.ccollab.datamodel.client.impl;

import com.welvitro.ccollab.datamodel.client.IClientSystemGlobals;

public class DMClientSystemGlobals implements IClientSystemGlobals {
}
