/*
 * Gives React Native a package that registers one native module, a Sha1Module built on the app's
 * React context, and no view managers.
 */
package app.sha1;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.sha1lib.Sha1Module;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Sha1Package implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new Sha1Module is built on each call and bound to the context passed in.
        return Arrays.<NativeModule>asList(new Sha1Module(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
