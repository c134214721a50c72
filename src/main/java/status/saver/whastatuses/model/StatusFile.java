/*
 * Wraps one status file. isVideo goes only by a case-sensitive ".mp4" ending, so "clip.mp4" counts
 * as a video but "clip.MP4" does not.
 */
package status.saver.whastatuses.model;

import java.io.File;

/**
 * One status file found on the phone, with its name and absolute path.
 */
public class StatusFile {
    private final File file;
    private final String name;
    private final String path;

    public StatusFile(File file, String name, String path) {
        this.file = file;
        this.name = name;
        this.path = path;
    }

    public File getFile() {
        return file;
    }

    public boolean isVideo() {
        return name.endsWith(".mp4");
    }
}
