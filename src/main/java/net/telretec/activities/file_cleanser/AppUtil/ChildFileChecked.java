package net.telretec.activities.file_cleanser.AppUtil;

import java.io.File;

/**
 * One file found by the scan and whether it is marked for deletion. It starts checked, like the
 * category checkboxes of SingleFileView.
 */
public class ChildFileChecked {
    private File file;
    /**
     * Starts true, so every file the scan finds is marked until the user unchecks it.
     */
    private boolean checked = true;

    public ChildFileChecked(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
