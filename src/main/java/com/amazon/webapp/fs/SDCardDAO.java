package com.amazon.webapp.fs;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCardDAO {

    /**
     * Writes the contents to the file.
     *
     * @param fileName The file to write the String content to
     * @param contents The string to write into the file
     *
     * @return true if the write is successful
     */
    public static boolean writeToFile(final String fileName, final String contents) {
        // Stays true unless opening or writing throws. A failed close alone reports success if the
        // file exists.
        boolean success = true;
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath());
        File file = new File(dir, fileName);

        FileOutputStream f = null;

        try {
            // Writes to the root of external storage and replaces any existing file of that name.
            // getBytes() uses the platform default charset.
            f = new FileOutputStream(file);
            f.write(contents.getBytes());
        } catch (final IOException e) {
            //TODO add SWATLog logging
            success = false;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (final IOException e) {
                    //TODO add SWATLog logging
                    success = file.exists();
                }
            }
        }

        return success;
    }
}
