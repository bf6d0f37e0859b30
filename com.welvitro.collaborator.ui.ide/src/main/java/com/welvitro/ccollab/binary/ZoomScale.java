package com.welvitro.ccollab.binary;

/** Zoom of rendered document pages. */
public enum ZoomScale {
    ONEHUNDRED_PERCENT
}
