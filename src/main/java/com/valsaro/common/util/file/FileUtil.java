package com.valsaro.common.util.file;

import android.content.Context;
import android.content.res.AssetManager;

import com.valsaro.common.util.device.AppStorage;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.List;

/**
 * 文件操作工具类: paths are plain strings; methods that can fail return false or null instead of
 * throwing.
 */
public final class FileUtil {

    private static final int BLOCK_SIZE = 8192;

    private FileUtil() {
    }

    /**
     * Receives a stream block by block: the bytes, the block's length, its index (0 for the first
     * block), and whether it is the last block.
     */
    public interface ReadCallback {
        void onReadBlock(byte[] data, int length, int index, boolean last);
    }

    public static final class FileOps {

        private FileOps() {
        }

        public static boolean createFile(String path) {
            try {
                File file = withParentDirs(new File(path));
                return file.exists() || file.createNewFile();
            } catch (IOException e) {
                return false;
            }
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean isFileExists(String path) {
        return exists(path) && new File(path).isFile();
    }

    public static boolean fileExists(String dir, String name) {
        return dir != null && name != null && new File(dir, name).exists();
    }

    public static boolean mkdirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirs(String path) {
        return mkdirs(path);
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            clearDirectory(file.getAbsolutePath());
        }
        return file.delete();
    }

    public static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    public static boolean deleteFile(String path) {
        return delete(path);
    }

    public static boolean deleteDir(String path) {
        return delete(path);
    }

    /**
     * Deletes what a directory holds and keeps the directory.
     */
    public static void clearDirectory(String path) {
        File[] children = path == null ? null : new File(path).listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }

    public static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public static boolean copyFile(String src, String dst, boolean overwrite) {
        if (!isFileExists(src)) {
            return false;
        }
        if (exists(dst) && !overwrite) {
            return false;
        }
        // A file copied onto itself is already there (opening it for writing would empty it).
        if (new File(src).getAbsolutePath().equals(new File(dst).getAbsolutePath())) {
            return true;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return writeStream(dst, in, true, true);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    /**
     * Writes text (UTF-8) to the file at path, replacing it.
     */
    public static boolean copy(String text, String path) {
        try {
            return write(path, text.getBytes("UTF-8"), true, false);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes data to path; with overwrite false an existing file is kept, with append the data
     * goes after its content.
     */
    public static boolean write(String path, byte[] data, boolean overwrite, boolean append) {
        if (data == null || (!overwrite && !append && exists(path))) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = withParentDirs(new File(path));
            out = new FileOutputStream(file, append);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean writeFile(String path, byte[] data, boolean overwrite, boolean append) {
        return write(path, data, overwrite, append);
    }

    /**
     * Copies the stream into path: overwrite replaces the file, otherwise the bytes are appended;
     * closeInput closes the stream when done.
     */
    public static boolean writeStream(String path, InputStream in, boolean overwrite, boolean closeInput) {
        if (in == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = withParentDirs(new File(path));
            out = new FileOutputStream(file, !overwrite);
            byte[] buffer = new byte[BLOCK_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
            if (closeInput) {
                close(in);
            }
        }
    }

    /**
     * One piece of a file split in parts: with overwrite false it is appended to what is there.
     */
    public static boolean writeStreamPart(String path, InputStream in, boolean overwrite, boolean closeInput) {
        return writeStream(path, in, overwrite, closeInput);
    }

    public static byte[] readBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BLOCK_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] readBytes(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return readBytes(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    public static Object read(String path) {
        return readBytes(path);
    }

    /**
     * Reads a file bundled in the app's assets; null when it is missing.
     */
    public static byte[] readFile(Context context, String assetName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            return readBytes(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Hands the stream to the callback in blocks; the last call has last set, also for an empty
     * stream, and a read error is thrown as a RuntimeException instead. The stream is not closed.
     */
    public static void readByBlock(InputStream in, ReadCallback callback) {
        byte[] buffer = new byte[BLOCK_SIZE];
        int index = 0;
        try {
            int len = in.read(buffer);
            while (len != -1) {
                byte[] next = new byte[BLOCK_SIZE];
                int nextLen = in.read(next);
                callback.onReadBlock(buffer, len, index++, nextLen == -1);
                buffer = next;
                len = nextLen;
            }
            if (index == 0) {
                callback.onReadBlock(buffer, 0, 0, true);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean saveList(String path, List<?> list) {
        ObjectOutputStream out = null;
        try {
            File file = withParentDirs(new File(path));
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(list);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static List<?> readList(String path) throws IOException, ClassNotFoundException {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(path));
            return (List<?>) in.readObject();
        } finally {
            close(in);
        }
    }

    public static PrintWriter openPrintWriter(File file) {
        try {
            return new PrintWriter(withParentDirs(file), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies an asset file to target; append adds it after target's content (a file split in
     * pieces), and without overwrite an existing target is kept.
     */
    public static boolean copyAssetFile(Context context, String assetPath, String target,
                                        boolean append, boolean overwrite) {
        if (!append && !overwrite && exists(target)) {
            return true;
        }
        try {
            return writeStream(target, context.getAssets().open(assetPath), !append, true);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyAsset(Context context, String assetPath, String target) {
        return copyAssetFile(context, assetPath, target, false, true);
    }

    /**
     * Copies an asset directory and all below it into targetDir.
     */
    public static boolean copyAssetsDir(Context context, String assetDir, String targetDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                return copyAsset(context, assetDir, targetDir);
            }
            mkdirs(targetDir);
            for (String name : names) {
                if (!copyAssetsDir(context, assetDir + File.separator + name,
                        targetDir + File.separator + name)) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a font from a file, or else from the assets, to target.
     */
    public static boolean copyFontFile(Context context, String font, String target,
                                       boolean overwrite, boolean fromAssets) {
        if (isFileExists(font)) {
            return copyFile(font, target, overwrite);
        }
        return fromAssets && copyAssetFile(context, font, target, false, overwrite);
    }

    public static File getFilesDir(Context context) {
        return new File(AppStorage.getFilesDirPath(context));
    }

    public static String getFilesDirPath(Context context) {
        return AppStorage.getFilesDirPath(context);
    }

    public static File getRootDir(Context context) {
        return getFilesDir(context);
    }

    public static String getInternalDir(Context context) {
        return AppStorage.getFilesDirPath(context);
    }

    public static String getAppDataDir(Context context) {
        return AppStorage.getDataDirPath(context);
    }

    /** Makes file's parent folders where they are missing, and gives file back. */
    private static File withParentDirs(File file) {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /** Closes closeable if it is there, ignoring a failure to close. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
