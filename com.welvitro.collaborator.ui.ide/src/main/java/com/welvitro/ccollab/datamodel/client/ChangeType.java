/*
 * Kind of change a file version makes: added, modified or deleted.
 */
package com.welvitro.ccollab.datamodel.client;

public enum ChangeType {
    ADDED, MODIFIED, DELETED
}
