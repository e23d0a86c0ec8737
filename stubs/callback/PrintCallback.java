/* Stand-in for the iMin printer SDK's print callback: told the result of a transaction. */
package callback;

public interface PrintCallback {
    void onResult(int result);
}
