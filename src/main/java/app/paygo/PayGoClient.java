/*
 * A request goes out as one intent. startSale and startOperation fill the extras and pick the
 * operation code, and startTransaction adds the action, the operation and the new-task flag before
 * starting the intent from the stored context. The answer path never touches the request:
 * handleResultIntent copies whatever extras the returning intent carries into a JSON object and
 * emits it through the React context that Modules holds.
 */
package app.paygo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.com.zendenex.autoatendimento.reactnative.Modules;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests to the PayGo payment app, sent as an intent with the operation and its values as string
 * extras. PayGo answers by starting MainActivity again: the answer arrives in onNewIntent and is
 * handed to handleResultIntent, which passes it on to JavaScript as eventResultPayGo.
 */
public class PayGoClient {
    public static final String ACTION_TRANSACTION = "app.paygo.TRANSACTION";
    public static final String OPERATION_SALE = "0";
    public static final String OPERATION_ADMINISTRATIVE = "2";

    private final Context context;

    public PayGoClient(Context context) {
        this.context = context;
    }

    /**
     * The amount is sent in cents: 100.00 gives "10000".
     */
    public void startSale(double amount) {
        Bundle extras = new Bundle();
        // Rounding rather than truncating absorbs floating-point error: 0.29 × 100 is
        // 28.999999999999996 in double, which rounds to "29".
        extras.putString("valorTotal", String.valueOf(Math.round(amount * 100)));
        startTransaction(OPERATION_SALE, extras);
    }

    /**
     * Opens PayGo's other operations (its administrative menu).
     */
    public void startOperation() {
        startTransaction(OPERATION_ADMINISTRATIVE, new Bundle());
    }

    public void startTransaction(String operation, Bundle extras) {
        Intent intent = new Intent(ACTION_TRANSACTION);
        // Extras go in before "operacao", so an extra of that name is replaced by the operation
        // argument.
        intent.putExtras(extras);
        intent.putExtra("operacao", operation);
        // The context may be the application, which can only start an activity in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Every extra of the answer goes to JavaScript in one JSON string under "result".
     */
    public void handleResultIntent(Intent intent) {
        try {
            JSONObject result = new JSONObject();
            Bundle extras = intent.getExtras();
            // A returning intent with no extras still emits, with "{}" as the result.
            if (extras != null) {
                for (String key : extras.keySet()) {
                    result.put(key, extras.get(key));
                }
            }
            WritableMap params = Arguments.createMap();
            params.putString("result", result.toString());
            Modules.reactContext.getJSModule(
                    RCTDeviceEventEmitter.class).emit("eventResultPayGo", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
