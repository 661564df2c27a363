/*
 * Checks a path on disk; a directory at that path also counts as existing.
 */
package app.download;

import java.io.File;

/**
 * 本地缓存文件检查
 */
public class FileChecker {

    public static boolean exists(String path) {
        return new File(path).exists();
    }
}
