/*
 * Kinds of content that a review file version can hold.
 */
package com.welvitro.ccollab.datamodel.client;

public enum FileType {
    TEXT, DOCUMENT, SPREADSHEET, IMAGE, URL
}
