/*
 * Saves, checks, loads and deletes UTF-8 text files by name in the app's private files folder
 * through one process-wide instance. save logs a failure and returns false, while load lets
 * IOException reach the caller, including the one raised for a missing file.
 */
package com.amazon.webapp.fs;

import android.content.Context;

import com.amazon.webapp.SWATLog;

import org.apache.commons.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Text files in the application's private files folder.
 */
public class FileSystemDAO {
    private static final String LOG_TAG = "SWAT-FileSystemDAO";
    /**
     * The field is volatile so that the double-checked locking in getInstance publishes a fully
     * built instance to other threads.
     */
    private static volatile FileSystemDAO instance;

    private final Context context;

    private FileSystemDAO(Context context) {
        // Holding the application context instead of the passed one keeps the singleton from
        // pinning an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls get the same instance whatever context
     * they pass.
     */
    public static FileSystemDAO getInstance(Context context) {
        if (instance == null) {
            synchronized (FileSystemDAO.class) {
                if (instance == null) {
                    instance = new FileSystemDAO(context);
                }
            }
        }
        return instance;
    }

    /**
     * @return true if the whole text was written
     */
    public boolean save(String name, String text) {
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE replaces an existing file of that name rather than appending to it.
            out = context.openFileOutput(name, Context.MODE_PRIVATE);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            SWATLog.e(LOG_TAG, "Could not save " + name, e);
            return false;
        } finally {
            // closeQuietly accepts the null left when opening failed, so the finally block is safe
            // on every path.
            IOUtils.closeQuietly(out);
        }
    }

    public boolean exists(String name) {
        return context.getFileStreamPath(name).exists();
    }

    public String load(String name) throws IOException {
        FileInputStream in = context.openFileInput(name);
        try {
            return IOUtils.toString(in, "UTF-8");
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public boolean delete(String name) {
        return context.deleteFile(name);
    }
}
