/*
 * Joins the two parts with exactly one slash before parsing the URL; for example, "a/" and "/b"
 * give "a/b", and a null relative leaves a trailing slash.
 */
package com.welvitro.util;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

public class URIUtils {
    public static URL appendUrl(String base, String relative) throws MalformedURLException {
        return new URL(StringUtils.removeEnd(base, "/") + "/" + StringUtils.removeStart(StringUtils.defaultString(relative), "/"));
    }
}
