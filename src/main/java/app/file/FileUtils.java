/*
 * Thin instance wrappers around java.io.File construction, existence checks and length lookup.
 */
package app.file;

import java.io.File;

class FileUtils {
    public boolean fileExists(File file) {
        return file.exists();
    }

    public File toFile(String path) {
        return new File(path);
    }

    public long fileLength(File file) {
        return file.length();
    }
}
