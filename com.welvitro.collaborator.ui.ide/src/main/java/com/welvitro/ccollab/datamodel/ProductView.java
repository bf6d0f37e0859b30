/*
 * Where the product runs: standalone, or as an Eclipse extension.
 */
package com.welvitro.ccollab.datamodel;

public enum ProductView {
    STANDALONE, ECLIPSE_EXTENSION
}
