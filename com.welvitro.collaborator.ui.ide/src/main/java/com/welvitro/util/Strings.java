/*
 * Gives a readable byte size through Commons IO, rounded down to whole units; for example, 1536
 * gives "1 KB".
 */
package com.welvitro.util;

import org.apache.commons.io.FileUtils;

public class Strings {
    public static String byteCountToDisplaySize(long bytes) {
        return FileUtils.byteCountToDisplaySize(bytes);
    }
}
