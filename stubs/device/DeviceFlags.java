/* Stand-in for the iMin printer SDK's device flags: the USB position command (GS L) stays off. */
package device;

public class DeviceFlags {
    public static boolean enabled = false;
}
