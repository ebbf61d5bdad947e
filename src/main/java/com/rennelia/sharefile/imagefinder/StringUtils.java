/*
 * Formats a byte count for display by passing it to FileUtils.formatFileSize.
 */
package com.rennelia.sharefile.imagefinder;

import com.rennelia.sharefile.fmanager.utils.FileUtils;

public class StringUtils {

    public static String convertFileSize(long bytes) {
        return FileUtils.formatFileSize(bytes);
    }
}
