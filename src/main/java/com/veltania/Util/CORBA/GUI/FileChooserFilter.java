/*
 * Filters a file chooser's list to directories and to files whose extension matches regardless of
 * letter case; for example, "XML" accepts "a.xml" and "B.Xml".
 */
package com.veltania.Util.CORBA.GUI;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows directories and the files ending in "." + extension.
 */
public final class FileChooserFilter extends FileFilter {

    private final String description_;

    private final String extension_;

    public FileChooserFilter(String description, String extension) {
        description_ = description;
        extension_ = "." + extension.toLowerCase();
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith(extension_);
    }

    public String getDescription() {
        return description_;
    }
}
