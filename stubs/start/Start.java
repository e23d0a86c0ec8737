// Stand-in for the JavaScript side of React Native: the start. It runs the app under Robolectric (StartRun) and
// plays the calls of a file (or standard input) on its native modules. Usage: start.Start [calls.jsonl]
package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

public class Start {
  public static void main(String[] args) throws Exception {
    // Robolectric runs StartRun in its own class loader, which does not see this class's statics.
    System.setProperty("start.input", args.length > 0 ? args[0] : "-");
    // Project code prints to System.out: that goes to standard error; StartRun writes to standard output.
    System.setOut(System.err);
    Result result = JUnitCore.runClasses(StartRun.class);
    for (Failure failure : result.getFailures()) {
      System.err.println(failure.getTrace());
    }
    // Robolectric's main thread is not a daemon and would keep the JVM up.
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
