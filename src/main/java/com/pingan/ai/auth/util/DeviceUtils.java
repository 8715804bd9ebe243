/*
 * Reads a text file into one string and fetches the Android ID from system settings.
 */
package com.pingan.ai.auth.util;

import android.content.Context;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class DeviceUtils {

    /**
     * Returns null when the path is not a regular file, otherwise each line followed by one space;
     * for example, lines "a" and "b" give "a b ". On an IOException the text read so far is
     * returned.
     */
    public static String readFileToString(String path) {
        String content = "";
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        BufferedReader bufferedReader = null;
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
            bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                content = content + line + " ";
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                    return content;
                }
            }
        } catch (Throwable throwable) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            // Other throwables still close the reader and are rethrown; precise rethrow lets this
            // compile without a throws clause, since only unchecked types reach here.
            throw throwable;
        }
        return content;
    }

    public static String getAndroidId(Context context) {
        // Reads the "android_id" key through Settings.System; a null or empty result makes the
        // license manager report UNIQUE_FAILED.
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }


}
