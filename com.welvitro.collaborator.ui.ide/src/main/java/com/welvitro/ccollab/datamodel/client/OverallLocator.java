/*
 * Locator for a whole file rather than one line; the private constructor makes INSTANCE the only
 * instance.
 */
package com.welvitro.ccollab.datamodel.client;

public class OverallLocator implements ILocator {
    public static final OverallLocator INSTANCE = new OverallLocator();

    private OverallLocator() {
    }
}
