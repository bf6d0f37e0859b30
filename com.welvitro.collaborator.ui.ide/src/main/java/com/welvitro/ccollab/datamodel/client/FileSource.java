/*
 * Where a file version's content came from: local file, URL, or SIMULINK.
 */
package com.welvitro.ccollab.datamodel.client;

public enum FileSource {
    LOCAL, URL, SIMULINK
}
