// The start (the device's part, not a test): launches the app's LAUNCHER activity on the
// Robolectric device with the stand-ins installed, and prints what the screen shows.
// Run it with: mvn -q -DskipTests package exec:exec
package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Device device = new Device(true);
        device.launch();
        System.out.print(device.screen());
    }
}
