/*
 * Checked exception that carries an integer code alongside its message. Both constructors pass the
 * message through Checks.requireNotEmpty before calling super, and the three-argument form also
 * records a cause.
 */
package app.errors;

import androidx.annotation.RecentlyNonNull;

import util.Checks;

public class CodedException extends Exception {
    private final int code;

    public CodedException(@RecentlyNonNull String msg, int code) {
        super(Checks.requireNotEmpty(msg, "Provided message must not be empty."));
        this.code = code;
    }

    public CodedException(@RecentlyNonNull String msg, int code, Throwable throwable) {
        super(Checks.requireNotEmpty(msg, "Provided message must not be empty."), throwable);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
