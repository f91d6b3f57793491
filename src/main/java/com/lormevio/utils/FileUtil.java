/*
 * A single static check of whether a path names an existing file or directory.
 */
package com.lormevio.utils;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }
}
