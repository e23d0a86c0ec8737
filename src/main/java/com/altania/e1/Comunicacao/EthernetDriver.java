package com.altania.e1.Comunicacao;

final class EthernetDriver extends ConnectionManager {

    // TODO: revisar, ficou faltando implementar esse driver

    static int connectUnsupported(String address, String name, int port) {

        // The open-connection check runs first, so -172 takes precedence over -9999.
        if (getExternalConnectionType() != 0)
            return -172;

        return -9999;
    }

    static int sendUnsupported(byte[] data) {
        return -9999;
    }

    static int receiveUnsupported() {
        return -9999;
    }

    static int closeUnsupported() {
        return -9999;
    }
}
