/* Stand-in for the iMin printer SDK's hex logger: logs long text in pieces of at most chunkSize characters. */
package ya;

import android.util.Log;

public class HexUtil {
    public static void logInChunks(String text, int chunkSize) {
        for (int i = 0; i < text.length(); i += chunkSize) {
            Log.d("HexUtil", text.substring(i, Math.min(text.length(), i + chunkSize)));
        }
    }
}
