/*
 * Accepts a PaymentBridge in its constructor and keeps no state.
 */
package com.altania.e1.Pagamento.Brigde;

class SatHandler {
    public SatHandler(PaymentBridge bridge) {
    }
}
