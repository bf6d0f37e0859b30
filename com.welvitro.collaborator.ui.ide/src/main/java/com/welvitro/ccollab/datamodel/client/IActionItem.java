/*
 * An action item that exposes only its type, as a string.
 */
package com.welvitro.ccollab.datamodel.client;

public interface IActionItem {
    String getType();
}
