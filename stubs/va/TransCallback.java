/* Stand-in for the iMin printer SDK's transaction callback: receives the status byte of a printed job. */
package va;

public interface TransCallback {
    void onTransResult(int result);
}
