/*
 * Ethernet driver whose calls all return -9999, except that open first returns -172 while an
 * external connection type is set.
 */
package com.altania.e1.Comunicacao;

final class EthernetDriver extends ConnectionManager {

    // TODO: revisar, ficou faltando implementar esse driver

    static int open(String address, String name, int port) {

        if (getExternalConnectionType() != 0)
            return -172;

        return -9999;
    }

    static int read(byte[] data) {
        return -9999;
    }

    static int send() {
        return -9999;
    }

    static int close() {
        return -9999;
    }
}
