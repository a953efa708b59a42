// Stand-in for Fresco (com.facebook.fresco, AARs): a cached resource held in a file.
package com.facebook.binaryresource;

import java.io.File;

public class FileBinaryResource implements BinaryResource {
    private final File file;

    public FileBinaryResource(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    @Override
    public long size() {
        return file.length();
    }
}
