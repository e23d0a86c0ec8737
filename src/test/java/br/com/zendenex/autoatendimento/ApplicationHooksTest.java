/*
 * Checks that the application, a MainApplication, runs the configuration file initializer and the
 * USB connection initializer before the first activity's onCreate, and only once. A probe activity
 * calls each initializer's create again from onCreate and records whether both return null.
 * Counting broadcast receivers for the USB permission action shows none before any activity is
 * built, and a single one after two activities.
 */
package br.com.zendenex.autoatendimento;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.altania.e1.Comunicacao.ConUSB;
import com.altania.e1.Pagamento.Brigde.ConfigFileInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationHooksTest {

  /** Looks, before MainActivity's own onCreate runs, whether both initializers have already run. */
  public static class ProbeActivity extends MainActivity {
    boolean initializedBeforeCreate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      // A second create of each initializer returns null; a first one would return its result.
      initializedBeforeCreate = new ConfigFileInitializer().create(getApplication()) == null
          && new ConUSB().create(getApplication()) == null;
      super.onCreate(savedInstanceState);
    }
  }

  /**
   * Counts only receivers whose intent filter includes the USB permission action, so other
   * registered receivers do not affect the count.
   */
  private static long usbReceivers(Application app) {
    return shadowOf(app).getRegisteredReceivers().stream()
        .filter(wrapper -> wrapper.intentFilter.hasAction("com.altania.e1.USB_PERMISSION"))
        .count();
  }

  @Test
  public void initializersRunOnceWithTheApplicationBeforeTheFirstActivityIsCreated() {
    Application app = RuntimeEnvironment.getApplication();
    assertTrue(app instanceof MainApplication);
    assertEquals(0, usbReceivers(app));

    // setup drives create, start and resume, so ProbeActivity's onCreate, and the check inside it,
    // has run when this call returns.
    ProbeActivity activity = Robolectric.buildActivity(ProbeActivity.class).setup().get();

    assertTrue(activity.initializedBeforeCreate);
    assertEquals(1, usbReceivers(app));

    // A later activity does not run them again.
    Robolectric.buildActivity(MainActivity.class).setup();
    assertEquals(1, usbReceivers(app));
  }
}
