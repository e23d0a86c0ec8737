// Stand-in for the terminal's built-in barcode scanner (a device, reached through the vendor's system software,
// which is not part of this code). It only keeps whether the scanner is on: "on" or "off" in scanner.txt under
// System.getProperty("standin.dir", "target/standin"). A real scanner types what it reads into the focused field.
package scanner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BarcodeScanner {
    public static void setEnabled(boolean enabled) {
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "scanner.txt"))) {
            writer.write(enabled ? "on" : "off");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
