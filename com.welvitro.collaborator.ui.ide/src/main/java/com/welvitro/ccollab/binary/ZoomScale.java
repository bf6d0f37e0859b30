/*
 * Zoom scale whose only constant stands for one hundred percent.
 */
package com.welvitro.ccollab.binary;

public enum ZoomScale {
    ONEHUNDRED_PERCENT
}
