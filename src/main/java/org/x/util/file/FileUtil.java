/*
 * Builds folder paths under Const.rootPath, each ending in a slash, and wraps simple file checks,
 * writes and deletes.
 */
package org.x.util.file;

import org.apache.commons.io.FileUtils;
import org.x.conf.Const;
import org.x.core.Util;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    public static String getUserPhoto() {
        return Const.rootPath + "photo/";
    }

    public static String getVoice() {
        return Const.rootPath + "voice/";
    }

    public static String getImage() {
        return Const.rootPath + "image/";
    }

    public static String getDensity() {
        return Const.rootPath + "density/";
    }

    /**
     * Returns true when the path is already a directory or when mkdirs creates it along with its
     * parents. Returns false when creation fails, for example because a file occupies the path.
     */
    public static boolean isFolderExists(String path) {
        File folder = new File(path);
        return folder.isDirectory() || folder.mkdirs();
    }

    public static boolean isFileExists(String path) {
        return new File(path).isFile();
    }

    public static void writeFile(byte[] bytes, String path) throws IOException {
        FileUtils.writeByteArrayToFile(new File(path), bytes);
    }

    public static void deleteFile(String path) {
        Util.deleteFile(path);
    }
}
