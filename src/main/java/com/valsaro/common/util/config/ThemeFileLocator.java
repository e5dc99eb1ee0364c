package com.valsaro.common.util.config;

import com.valsaro.common.util.file.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs and unpacks theme, expression and map archives (zip) and finds files in them. Entries
 * that would land outside the target directory are skipped.
 */
public final class ThemeFileLocator {

    private ThemeFileLocator() {
    }

    /**
     * Extracts the archive into destDir, only the entries named name when name is given; returns
     * destDir, or null when nothing could be extracted.
     */
    public static String unzip(String zipPath, String destDir, String name) {
        List<String> files = extract(zipPath, destDir, name);
        return files == null || files.isEmpty() ? null : destDir;
    }

    /**
     * Extracts the archive into destDir and returns the path, relative to destDir, of the first
     * file named name (of the first file when name is null); null when there is none.
     */
    public static String findFile(String zipPath, String destDir, String name) {
        List<String> files = extract(zipPath, destDir, name);
        return files == null || files.isEmpty() ? null : files.get(0);
    }

    /**
     * Extracts the archive into destDir and returns the folder, relative to destDir, that holds
     * the file or folder named fileName (with a null fileName, or when no entry has that name, the
     * archive's top folder); null when the archive has no folder.
     */
    public static String findThemeFile(String zipPath, String destDir, String fileName) {
        List<String> files = extract(zipPath, destDir, null);
        if (files == null) {
            return null;
        }
        // An archive without that entry is found by its top folder: the user-defined skins the app
        // packs itself (UserDefSkinSettingView) carry no layout/ and are applied through this path.
        for (String name : fileName == null ? new String[]{null} : new String[]{fileName, null}) {
            for (String file : files) {
                for (File f = new File(file); f != null; f = f.getParentFile()) {
                    if (name == null ? f.getParent() == null && !f.getPath().equals(file) : f.getName().equals(name)) {
                        String parent = name == null ? f.getPath() : f.getParent();
                        return parent == null ? "" : parent;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Zips the folder's contents into outPath (the folder itself is not an entry: a working folder
     * holding <id>/info.ini packs as an archive whose top folder is <id>).
     */
    public static boolean packTheme(String folder, String outPath) {
        File dir = new File(folder);
        if (!dir.isDirectory()) {
            return false;
        }
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(outPath));
            File[] children = dir.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                addToZip(out, children[i], children[i].getName());
            }
            out.finish();
            return true;
        } catch (IOException e) {
            new File(outPath).delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void addToZip(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addToZip(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * Returns the relative paths of the files extracted, or null when the archive can't be read.
     */
    private static List<String> extract(String zipPath, String destDir, String name) {
        if (!FileUtil.isFileExists(zipPath) || destDir == null) {
            return null;
        }
        List<String> files = new ArrayList<>();
        ZipInputStream in = null;
        try {
            String base = new File(destDir).getCanonicalPath() + File.separator;
            in = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                if (!target.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                if (name != null && !target.getName().equals(name)) {
                    continue;
                }
                if (FileUtil.writeStream(target.getAbsolutePath(), in, true, false)) {
                    files.add(entry.getName());
                }
            }
            return files;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
