/*
 * Reports connected whenever ConnectionManager's connection type is anything other than 0.
 */
package app.printer;

import com.altania.e1.Comunicacao.ConnectionManager;

public final class ConnectionStatus {

    public static boolean isConnected() {
        return ConnectionManager.getConnectionType() != 0;
    }
}
