/* Stand-in for the iMin printer SDK's status checker factory: one checker for any USB printer. */
package ra;

public class StatusCheckerFactory {
    public StatusChecker create(int productId, int vendorId) {
        return new StatusChecker();
    }
}
