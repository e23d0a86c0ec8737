/*
 * Hands the application context to BridgeConfig through androidx.startup, with no dependencies,
 * and returns a BridgeConfig on the first call.
 */
package com.altania.e1.Pagamento.Brigde;

import android.content.Context;
import android.util.Log;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public final class ConfigFileInitializer implements Initializer<BridgeConfig> {
    private static boolean initialized = false;

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }

    @Override
    public BridgeConfig create(Context context) {
        String TAG = "ConfigFileInitializer";

        // A second create call returns null and leaves the stored context as it was.
        if (initialized) {
            Log.e(TAG, "Class already initialized!");

            return null;
        }

        Log.d(TAG, "Initializing class...");

        BridgeConfig.appContext = context;

        Log.d(TAG, "Successfully initialized");

        initialized = true;

        return new BridgeConfig();
    }
}
