/*
 * Stand-in for the iMin printer SDK's status command builder: GS a n (automatic status back). Auto
 * status enables the paper sensor bit (0x08), two-byte status the online/offline bit (0x02).
 */
package pa;

public class StatusCommandBuilder {
    private int n;

    public void reset() {
        n = 0;
    }

    public void setAutoStatus(boolean enabled) {
        n = enabled ? (n | 0x08) : (n & ~0x08);
    }

    public void setTwoByteStatus(boolean enabled) {
        n = enabled ? (n | 0x02) : (n & ~0x02);
    }

    public byte[] build() {
        return new byte[]{0x1D, 0x61, (byte) n};
    }
}
