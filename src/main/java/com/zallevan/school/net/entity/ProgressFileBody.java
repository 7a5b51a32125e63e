package com.zallevan.school.net.entity;

import java.io.File;

/**
 * A file to upload with FileRequest, sent as the multipart part named keyName.
 */
public class ProgressFileBody {
    private final File file;
    private int index;
    private String keyName;

    public ProgressFileBody(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }
}
