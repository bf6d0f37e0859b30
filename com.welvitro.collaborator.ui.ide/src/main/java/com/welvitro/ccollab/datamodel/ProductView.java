package com.welvitro.ccollab.datamodel;

/** Where the client runs. */
public enum ProductView {
    STANDALONE, ECLIPSE_EXTENSION
}
