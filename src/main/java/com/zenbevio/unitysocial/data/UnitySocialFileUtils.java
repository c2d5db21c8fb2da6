/*
 * Resolves the directories used for caches, settings, sessions, images and analytics, creating
 * each one on demand with an empty .nomedia marker, and wraps the basic file operations used on
 * them. Internal paths come from the files directory of the activity returned by
 * ApiKeyProvider.getActivity. Session paths use the app's external cache directory, while image
 * paths sit under a hidden folder in shared external storage. The path getters return their path
 * even when creation fails, and most file helpers report failure with false, null or -1 instead of
 * throwing.
 */
package com.zenbevio.unitysocial.data;

import android.app.Activity;
import android.os.Environment;

import com.zenbevio.unitysocial.ApiKeyProvider;
import com.zenbevio.unitysocial.proguard.annotations.Keep;
import com.zenbevio.unitysocial.logging.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

@Keep
public class UnitySocialFileUtils {
    /**
     * Computed on first use and reused for the life of the process, so a later activity or package
     * name is not reflected.
     */
    private static String cachedPublicCacheDirectory = null;
    private static String directoryName = "unitysocial";
    /**
     * True only when this process made the prefetch directory itself; if it already existed it
     * stays false, and getPrefetchDirectory tries to create it again on each call.
     */
    private static boolean prefetchDirCreated = false;

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
     */
    public static boolean canUseExternalStorage() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    public static File getFileHandleFor(String path) {
        return new File(path);
    }

    /**
     * Returns null when there is no activity, no application context or no files directory.
     */
    private static String getApplicationFilesDirectory() {
        Logger.debug("-1234 getting application files directory");
        Activity activity = ApiKeyProvider.getActivity();

        if (activity == null
                || activity.getApplicationContext() == null
                || activity.getApplicationContext().getFilesDir() == null) {
            return null;
        }

        String packageCacheDir = activity.getApplicationContext()
                .getFilesDir().getPath();

        Logger.debug("-1234 application files directory: " + packageCacheDir);

        return packageCacheDir;
    }


    /**
     * Makes the directory log appear once, and only after a non-null directory has been seen.
     */
    private static boolean applicationDirLogged = false;

    @Keep
    private static String getApplicationFilesUnitySocialDirectory() {
        String packageCacheDir = getApplicationFilesDirectory();

        if(!applicationDirLogged && packageCacheDir != null) {
            applicationDirLogged = true;
            Logger.debug("-1234 UnitySocialDIR: " + packageCacheDir + "/" + directoryName);
        }

        return packageCacheDir + "/" + directoryName;
    }

    /**
     * App-specific external cache directory; null when there is no activity or when the platform
     * reports none, for example while storage is unavailable.
     */
    private static String getExternalCacheDirectory() {
        Activity activity = ApiKeyProvider.getActivity();

        if(activity == null
                || activity.getApplicationContext() == null
                || activity.getApplicationContext().getExternalCacheDir() == null)
            return null;

        return activity.getApplicationContext()
                .getExternalCacheDir().getPath();
    }

    /**
     * The leading dot hides the folder from ordinary listings; it is created, and given a .nomedia
     * marker, on every call.
     */
    public static String getExternalPublicCacheDirectory() {
        String path = Environment.getExternalStorageDirectory().toString()
                + "/.UnitySocialCache";

        return prepareDirectory(path);
    }

    /**
     * With no activity the package suffix is empty, so the shared folder itself is returned, and
     * that value is then cached for the life of the process.
     */
    public static String getExternalPublicApplicationCacheDirectory() {
        if(cachedPublicCacheDirectory == null) {
            Activity activity = ApiKeyProvider.getActivity();

            String packageName = activity == null ? null : activity.getComponentName()
                    .getPackageName();
            packageName = packageName == null ? "" : "/" + packageName;

            cachedPublicCacheDirectory = prepareDirectory(getExternalPublicCacheDirectory() + packageName);
        }

        return cachedPublicCacheDirectory;
    }

    public static String getPrefetchDirectoryPath() {
        return getApplicationFilesUnitySocialDirectory() + "/prefetch";
    }

    public static boolean didCreatePrefetchDir() { return prefetchDirCreated; }

    /**
     * prepareDirectory below also creates the directory, so it exists after either branch; the
     * flag only records who created it.
     */
    public static String getPrefetchDirectory() {
        if(!prefetchDirCreated)
            prefetchDirCreated = createDirectory(getPrefetchDirectoryPath());

        return prepareDirectory(getPrefetchDirectoryPath());
    }

    public static String getRecordingSettingsDirectory() {
        return prepareDirectory(getApplicationFilesUnitySocialDirectory());
    }

    public static String getRecordingSessionsDirectory() {
        return prepareDirectory(getExternalCacheDirectory() + "/sessions");
    }

    public static String getImageDirectory() {
        return prepareDirectory(getExternalPublicCacheDirectory() + "/images");
    }

    public static String getAccountDetailsDirectory() {
        return prepareDirectory(getApplicationFilesUnitySocialDirectory());
    }

    public static String getAnalyticsDirectory() {
        return prepareDirectory(getApplicationFilesUnitySocialDirectory() + "/analytics");
    }

    /**
     * Returns path whether or not creation succeeded. The empty .nomedia file is the Android
     * convention for keeping media scanners out of a folder, and it is written only when missing.
     */
    private static String prepareDirectory(String path) {
        createDirectory(path);
        String nomedia = path + "/.nomedia";
        if (!fileExists(nomedia)) {
            writeFile(nomedia, "");
        }
        return path;
    }

    /**
     * Returns false both when the path already exists and when mkdirs fails, so false alone does
     * not mean the directory is absent.
     */
    public static boolean createDirectory(String path) {
        File file = getFileHandleFor(path);
        return !file.exists() ? file.mkdirs() : false;
    }

    public static boolean fileExists(String path) {
        return getFileHandleFor(path).exists();
    }

    /**
     * Refuses to overwrite by throwing when the target exists; otherwise it returns renameTo's
     * result, which is false when the move cannot be done in place.
     */
    public static boolean renameFile(String fromPath, String toPath)
            throws IOException {
        File fromFile = new File(fromPath);
        File toFile = new File(toPath);
        if (toFile.exists())
            throw new IOException("file exists");

        return fromFile.renameTo(toFile);
    }

    /**
     * Replaces any existing contents, encodes text with the platform default charset, and reports
     * any exception as false.
     */
    public static boolean writeFile(String path, String text) {
        File file = getFileHandleFor(path);
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write(text.getBytes());
            os.flush();
        } catch (Exception exception) {
            return false;
        }

        return true;
    }

    /**
     * Copies in 1 KB chunks and truncates any existing target; on an I/O error the partly written
     * target is left behind and false is returned.
     */
    public static boolean copyFile(String from, String to) {
        File fromFile = new File(from);
        File toFile = new File(to);

        try (FileInputStream inFile = new FileInputStream(fromFile);
             FileOutputStream outStream = new FileOutputStream(toFile)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = inFile.read(buf)) != -1)
                outStream.write(buf, 0, len);
        } catch (IOException ioException) {
            Logger.debug("Problem copying file: " + ioException.getMessage());

            return false;
        }
        return true;
    }

    /**
     * Returns null if the file is missing, unreadable or fails while being read. readLine strips
     * line endings, so "a\r\nb" becomes "ab" without addLineBreaks and "a\nb\n" with it, a newline
     * following the last line too.
     */
    public static String readFile(String path, boolean addLineBreaks) {
        String line;
        File file = getFileHandleFor(path);
        StringBuilder buffer = new StringBuilder();

        if (!file.exists() || !file.canRead()) {
            Logger.debug("File not found");

            return null;
        } else {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(file));
                line = br.readLine();
                while (line != null) {
                    buffer.append(line);
                    if (addLineBreaks)
                        buffer.append('\n');
                    line = br.readLine();
                }
            } catch (Exception exception) {
                Logger.debug("Problem reading file: " + exception.getMessage());
                return null;
            } finally {
                try {
                    if (br != null)
                        br.close();
                } catch (IOException ioException) {
                }
            }
        }

        return buffer.toString();
    }

    public static void removeFile(String filePath) {
        removeFile(getFileHandleFor(filePath));
    }

    /**
     * The result of delete is not checked, so a failed delete passes silently.
     */
    public static void removeFile(File file) {
        if (file.exists()) {
            file.delete();
        }
    }

    public static void removeDirectory(String directoryPath) {
        removeDirectory(getFileHandleFor(directoryPath));
    }

    /**
     * Empties the tree depth-first, then deletes the given path itself; that final delete also
     * runs for plain files and for missing paths.
     */
    public static void removeDirectory(File directory) {
        if (directory.exists() && directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (file.isDirectory())
                    removeDirectory(file);
                else
                    removeFile(file);
            }
        }

        directory.delete();
    }

    /**
     * Returns -1 for a missing path and 0 for an empty file, so the two cases stay distinct.
     */
    public static long getSizeForFile(String path) {
        File file = getFileHandleFor(path);
        long sizeForFile = -1;
        if (file.exists()) {
            sizeForFile = file.length();
        }
        return sizeForFile;
    }

    /**
     * File.lastModified gives 0 for a missing file, so such a path yields the Date at the start of
     * the epoch instead of an error.
     */
    public static Date getFileLastModified(String path) {
        File f = new File(path);
        Date lastModified = new Date(f.lastModified());
        return lastModified;
    }

    /**
     * Returns null on any failure; otherwise the caller owns the open stream and must close it.
     */
    public static FileOutputStream getOutputStreamFor(String name) {
        FileOutputStream fos;

        try {
            fos = new FileOutputStream(new File(name));
        } catch (Exception e) {
            return null;
        }
        return fos;
    }

}
