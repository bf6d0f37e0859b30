/*
 * Empty marker interface for client system globals; it declares no methods.
 */
package com.welvitro.ccollab.datamodel.client;

public interface IClientSystemGlobals {
}
