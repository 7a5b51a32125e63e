package com.zallevan.school.imageMultipleChoice;

/**
 * One picture folder: its path, display name, cover picture and picture count.
 */
public class ImageFolder {

    private String dir;
    private String firstImagePath;
    private String name;
    private int count;

    public String getDir() {
        return dir;
    }

    /**
     * Also names the folder after the path's last segment, e.g. "/sdcard/DCIM/Camera" gives
     * "Camera".
     */
    public void setDir(String dir) {
        this.dir = dir;
        this.name = dir.substring(dir.lastIndexOf('/') + 1);
    }

    public String getFirstImagePath() {
        return firstImagePath;
    }

    public void setFirstImagePath(String firstImagePath) {
        this.firstImagePath = firstImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
