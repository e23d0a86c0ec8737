package qrcode;

/**
 * The four error correction levels defined by the QR code standard.
 */
public enum ErrorLevel {

    /**
     * getBits() values do not follow declaration order, so do not rank levels by them.
     */
    L(0x01),
    M(0x00),
    Q(0x03),
    H(0x02);

    private final int bits;

    ErrorLevel(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }
}
