/*
 * Lists the photos of a folder by filtering its entries on the .jpg suffix.
 */
package com.MeltaBex.binocularscore;

import java.io.File;
import java.io.FilenameFilter;

public class Utils {

    /** The .jpg files of dir, or null when the folder is missing. */
    public static File[] loadFiles(String dir) {
        return new File(dir).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File folder, String name) {
                // The name is lowercased first, so ".JPG" also matches; ".jpeg" does not.
                return name.toLowerCase().endsWith(".jpg");
            }
        });
    }
}
