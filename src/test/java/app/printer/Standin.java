package app.printer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

/** What a device stand-in kept in its file under standin.dir, from a byte offset on. */
final class Standin {
    static final File DIR = new File(System.getProperty("java.io.tmpdir"), "printing-standin-" + ProcessHandle.current().pid());

    static {
        System.setProperty("standin.dir", DIR.getPath());
    }

    private final File file;
    private long mark;

    Standin(String name) {
        file = new File(DIR, name);
        mark = file.length();
    }

    /** The bytes kept since the last call, decoded. */
    String next(Charset charset) throws IOException {
        byte[] all = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
        byte[] part = Arrays.copyOfRange(all, (int) mark, all.length);
        mark = all.length;
        return new String(part, charset);
    }
}
