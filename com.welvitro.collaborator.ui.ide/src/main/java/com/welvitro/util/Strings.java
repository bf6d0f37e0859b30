package com.welvitro.util;

import org.apache.commons.io.FileUtils;

public class Strings {
    /** A byte count for people, e.g. "3 MB" or "512 bytes". */
    public static String byteCountToDisplaySize(long bytes) {
        return FileUtils.byteCountToDisplaySize(bytes);
    }
}
