// Stand-in for the JavaScript side of React Native (run by Start): starts the device and server stand-ins and
// the app (MainApplication, then MainActivity through setup()), then plays one JSON call a line and prints
// every return value, event, started activity, toast, permission request, promise answer and window change (kiosk
// mode) as a JSON line. It also plays the user's USB permission answer and the device model (an iMin USB terminal
// gets its built-in USB printer).
package start;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import br.com.zendenex.autoatendimento.MainActivity;

import device.DeviceDetector;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import models.PrinterModels;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import standin.GertecPrinterService;
import standin.NetworkPrinter;
import standin.PaymentTerminal;
import standin.UsbPrinterShadow;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbPrinterShadow.class)
public class StartRun {
  private final PrintStream out =
      new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
  private ActivityController<MainActivity> controller;
  private int toastsShown;
  private ShadowActivity.PermissionsRequest lastPermissionRequest;
  private UsbDevice usbPrinter;
  private String window;

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The bridge's default ports: status 3001, transaction 3000.
    PaymentTerminal terminal = new PaymentTerminal(3001, 3000);
    terminal.start();
    // The documents JavaScript writes to external storage for the bridge's fiscal prints (nfce.xml, sat.xml,
    // satCancelamento.xml): examples/storage holds small ones.
    File[] documents = new File("examples/storage").listFiles();
    for (File document : documents == null ? new File[0] : documents) {
      Files.copy(document.toPath(), new File(Environment.getExternalStorageDirectory(), document.getName()).toPath());
    }
    NetworkPrinter networkPrinter = new NetworkPrinter(9100);
    networkPrinter.start();
    GertecPrinterService.register(app);
    for (PrinterModels.PrinterModel model : new PrinterModels()) {
      if (model.vendorId != 0) {
        usbPrinter = UsbPrinterShadow.attach(app, model.vendorId, model.productId);
        break;
      }
    }
    ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    manager.setJavaScriptSide((eventName, data) -> print(line("event", eventName, "data", json(data))));

    controller = Robolectric.buildActivity(MainActivity.class).setup();
    report();
    String input = System.getProperty("start.input", "-");
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(
        input.equals("-") ? System.in : new FileInputStream(input), StandardCharsets.UTF_8))) {
      for (String text; (text = reader.readLine()) != null; ) {
        if (text.trim().isEmpty()) {
          continue;
        }
        try {
          play(manager, new JSONObject(text));
        } catch (Throwable e) {
          Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
          cause.printStackTrace();
          print(line("error", cause.toString()));
        }
        report();
      }
    }
    terminal.close();
    networkPrinter.close();
  }

  private void play(ReactInstanceManager manager, JSONObject call) throws Exception {
    MainActivity activity = controller.get();
    if (call.has("result")) {
      JSONObject result = call.getJSONObject("result");
      Intent data = result.has("extras") ? intent(null, result.getJSONObject("extras")) : null;
      shadowOf(activity).callOnActivityResult(result.getInt("requestCode"), result.getInt("resultCode"), data);
    } else if (call.has("intent")) {
      JSONObject intent = call.getJSONObject("intent");
      controller.newIntent(intent(intent.optString("action", null), intent.optJSONObject("extras")));
    } else if (call.has("permissionResult")) {
      JSONObject answer = call.getJSONObject("permissionResult");
      JSONArray permissions = answer.getJSONArray("permissions");
      JSONArray grants = answer.getJSONArray("grantResults");
      String[] names = new String[permissions.length()];
      int[] results = new int[grants.length()];
      for (int i = 0; i < names.length; i++) {
        names[i] = permissions.getString(i);
      }
      for (int i = 0; i < results.length; i++) {
        results[i] = grants.getInt(i);
      }
      activity.onRequestPermissionsResult(answer.getInt("requestCode"), names, results);
    } else if (call.has("usbPermission")) {
      // The user's answer to the system's USB permission dialog for the attached USB printer (UsbManager's extras).
      activity.sendBroadcast(new Intent("com.altania.e1.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, usbPrinter)
          .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, call.getJSONObject("usbPermission").getBoolean("granted")));
    } else if (call.has("device")) {
      JSONObject device = call.getJSONObject("device");
      ShadowBuild.setModel(device.getString("model"));
      if (device.has("brand")) {
        ShadowBuild.setBrand(device.getString("brand"));
      }
      // The iMin terminals that ConnectionManager opens over USB carry their printer as a USB device (0519:2013).
      if (Arrays.asList("Swift 1", "D4-503", "D4-504", "I22T01").contains(DeviceDetector.getDeviceName())) {
        UsbPrinterShadow.attach(activity, 0x0519, 0x2013);
      }
    } else {
      invoke(manager.getNativeModule(call.getString("module")), call.getString("method"),
          call.optJSONArray("args") == null ? new JSONArray() : call.getJSONArray("args"));
    }
  }

  /** Calls the module's @ReactMethod of that name; a trailing Promise parameter is answered on the output. */
  private void invoke(Object module, String name, JSONArray args) throws Exception {
    if (module == null) {
      throw new IllegalArgumentException("no native module of that name");
    }
    // A method is chosen by name and by argument count, with an optional trailing Promise, whereas
    // React Native looks up a module's methods by name alone.
    for (Method method : module.getClass().getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      boolean promise = types.length == args.length() + 1 && types[types.length - 1] == Promise.class;
      if (!method.getName().equals(name) || !method.isAnnotationPresent(ReactMethod.class)
          || (types.length != args.length() && !promise)) {
        continue;
      }
      Object[] values = new Object[types.length];
      for (int i = 0; i < args.length(); i++) {
        // Numbers go in as org.json parses them (Integer, Long or Double), not as the doubles a
        // JavaScript call carries, and objects and arrays arrive as JavaOnlyMap and JavaOnlyArray
        // rather than React Native's native readable types.
        values[i] = java(args.get(i));
      }
      if (promise) {
        values[args.length()] = new Promise() {
          @Override
          public void resolve(Object value) {
            print(line("resolve", json(value)));
          }

          @Override
          public void reject(String code, String message) {
            print(line("reject", line("code", code, "message", message)));
          }
        };
      }
      // The call runs at once on this thread and any non-void result is printed, whereas React
      // Native runs @ReactMethod calls on its native modules thread and hands back return values
      // only from blocking synchronous methods.
      Object value = method.invoke(module, values);
      if (method.getReturnType() != void.class) {
        print(line("return", json(value)));
      }
      return;
    }
    throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
  }

  /** After a line: runs what it posted, then prints the activities it started, toasts and permission requests. */
  private void report() throws Exception {
    shadowOf(Looper.getMainLooper()).idle();
    ShadowActivity activity = shadowOf(controller.get());
    Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
    for (ShadowActivity.IntentForResult started; (started = activity.getNextStartedActivityForResult()) != null; ) {
      requestCodes.put(started.intent, started.requestCode);
    }
    List<Intent> starts = new ArrayList<>();
    for (Intent started; (started = activity.getNextStartedActivity()) != null; ) {
      starts.add(started);
    }
    Collections.reverse(starts);
    for (Intent started : starts) {
      Integer requestCode = requestCodes.get(started);
      if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
        print(line("started", line("action", started.getAction(),
            "requestCode", requestCode == null || requestCode < 0 ? null : requestCode,
            "extras", json(started.getExtras()))));
      }
    }
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    for (; toastsShown < toasts.size(); toastsShown++) {
      print(line("toast", ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text")));
    }
    // Kiosk mode as the window shows it: system UI flags, overlay windows, lock task; printed when it changed.
    int overlays = 0;
    Object windowManager = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
    for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
      WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
      overlays += params.type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY ? 1 : 0;
    }
    JSONObject state = line("systemUiVisibility", controller.get().getWindow().getDecorView().getSystemUiVisibility(),
        "overlays", overlays, "lockTask", activity.isLockTask());
    if (window != null && !window.equals(state.toString())) {
      print(line("window", state));
    }
    window = state.toString();
    ShadowActivity.PermissionsRequest request = activity.getLastRequestedPermission();
    if (request != null && request != lastPermissionRequest) {
      lastPermissionRequest = request;
      print(line("permissionRequest", line("requestCode", request.requestCode,
          "permissions", new JSONArray(Arrays.asList(request.requestedPermissions)))));
    }
  }

  private static Intent intent(String action, JSONObject extras) throws Exception {
    Intent intent = new Intent(action);
    if (extras != null) {
      for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
        String key = keys.next();
        intent.putExtra(key, extras.get(key).toString());
      }
    }
    return intent;
  }

  /** JSON object → JavaOnlyMap, array → JavaOnlyArray, null → null, other values as they are. */
  private static Object java(Object value) throws Exception {
    if (value instanceof JSONObject) {
      JSONObject object = (JSONObject) value;
      List<Object> keysAndValues = new ArrayList<>();
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        keysAndValues.add(key);
        keysAndValues.add(java(object.get(key)));
      }
      return JavaOnlyMap.of(keysAndValues.toArray());
    }
    if (value instanceof JSONArray) {
      JSONArray array = (JSONArray) value;
      Object[] values = new Object[array.length()];
      for (int i = 0; i < values.length; i++) {
        values[i] = java(array.get(i));
      }
      return JavaOnlyArray.of(values);
    }
    return value == JSONObject.NULL ? null : value;
  }

  private static Object json(Object value) {
    if (value instanceof JavaOnlyMap) {
      return new JSONObject(((JavaOnlyMap) value).toHashMap());
    }
    if (value instanceof Bundle) {
      Bundle bundle = (Bundle) value;
      List<Object> keysAndValues = new ArrayList<>();
      for (String key : bundle.keySet()) {
        keysAndValues.add(key);
        keysAndValues.add(JSONObject.wrap(bundle.get(key)));
      }
      return line(keysAndValues.toArray());
    }
    return JSONObject.wrap(value);
  }

  /** A JSON object of these keys and values in order; keys with a null value are left out (json gives NULL). */
  private static JSONObject line(Object... keysAndValues) {
    try {
      JSONObject line = new JSONObject();
      for (int i = 0; i < keysAndValues.length; i += 2) {
        line.put((String) keysAndValues[i], keysAndValues[i + 1]);
      }
      return line;
    } catch (Exception e) {
      throw new IllegalArgumentException(e);
    }
  }

  private void print(JSONObject line) {
    out.println(line);
  }
}
