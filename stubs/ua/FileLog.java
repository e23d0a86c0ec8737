/*
 * Stand-in for the iMin printer SDK's file log: appends text to a file of the log folder
 * (imin-log under the stand-in folder, system property standin.dir, default target/standin).
 */
package ua;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLog {
    public static String logDir = new File(System.getProperty("standin.dir", "target/standin"), "imin-log").getPath();

    public static synchronized void append(String dir, String file, String text) {
        new File(dir).mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, file), true)) {
            writer.write(text);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
