package ep5855;

import java.util.HashMap;

/**
 * Named print settings (bold, size, align, ...) handed to the EP5855 printer.
 */
public class PrinterParams {

    private final HashMap<String, String> parameters = new HashMap<>();

    public void setParameter(String name, String value) {
        parameters.put(name, value);
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public void remove(String name) {
        parameters.remove(name);
    }
}
