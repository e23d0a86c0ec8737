package util;

import printer.PrintUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * Logging and field checks shared by BridgeApi and PaymentBridge.
 */
public class BridgeLogger {

    public static void logFunctionInput(String tag, String function) {
        PrintUtils.logFunctionInput(tag, function);
    }

    public static void logParams(String tag, String... values) {
        PrintUtils.logParameters(tag, values);
    }

    /**
     * SHA-256 of the UTF-8 bytes as 64 lower-case hex characters, the only form a stored password
     * is reloaded in.
     */
    public static String hashPassword(String password) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        return PrintUtils.bytesToHex(digest.digest(password.getBytes(StandardCharsets.UTF_8)), false);
    }

    public static boolean isHexString(String value) {
        return Pattern.matches("[0-9A-Fa-f]+", value);
    }

    public static boolean isValidNsu(String nsu) {
        return Pattern.matches("[0-9]+", nsu);
    }

    /**
     * "0" is what the bridge itself sends for operations 101 to 104, so it passes like any other
     * non-empty run of letters and digits.
     */
    public static boolean isValidPdv(String pdv) {
        return Pattern.matches("[0-9A-Za-z]+", pdv);
    }
}
