/*
 * Maps a device model name to a category string by exact, case-sensitive lookup in three fixed
 * lists, checked in order. A name in none of them, null included, gives "INVALID".
 */
package app.printer;

import java.util.ArrayList;
import java.util.Arrays;

public final class PosModelClassifier {
    private static final ArrayList<String> posModels = new ArrayList<>(Arrays.asList("EP5855"));
    private static final ArrayList<String> pdvModels = new ArrayList<>(Arrays.asList("MiniPDV M8", "MiniPDV M10", "I22T01", "D4-504", "D4-503"));
    private static final ArrayList<String> smartModels = new ArrayList<>(Arrays.asList("Swift 1", "M2-203", "M2-Pro"));

    static String classifyModel(String model) {
        if (posModels.contains(model)) {
            return "POSANDROID";
        }
        if (pdvModels.contains(model)) {
            return "PDVANDROID";
        }
        if (smartModels.contains(model)) {
            return "SMARTERMINAL";
        }
        return "INVALID";
    }
}
