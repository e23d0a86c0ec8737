/*
 * Both answers are constants that no input or state changes: isAuthorized is always false and
 * getTimeout is always 3000, so callers take the closed path every time.
 */
package app.commands;

/**
 * Gate for service connections (type 10). Nothing in the app grants the authorization, so it stays
 * closed: opening a service connection answers -404.
 */
public final class AuthorizationChecker {

    public static boolean isAuthorized() {
        return false;
    }

    /**
     * Read timeout in ms for service connections, the same 3000 ms ServiceDriver sets at connect.
     */
    public static int getTimeout() {
        return 3000;
    }
}
