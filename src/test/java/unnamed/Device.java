/*
 * Builds a MicroEmulator context with no window and loads the default device description into it,
 * so that image and font calls work under plain JUnit. The ready flag and the synchronized init
 * make the setup run only once, however many tests call it.
 */
package unnamed;

import java.io.InputStream;
import java.util.ArrayList;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: sets up MicroEmulator's device without a window, so images and fonts work. */
final class Device {
    /**
     * The flag is set only after initParams returns, so a setup that throws is tried again on the
     * next call.
     */
    private static boolean ready;

    static synchronized void init() {
        if (ready) {
            return;
        }
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return component;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Class.getResourceAsStream resolves names that do not start with a slash relative
                // to this class's package, on the test classpath.
                return Device.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // Every platform request is refused.
                return false;
            }
        };
        // The empty list passes no arguments. The entry points the emulator at the default
        // device.xml resource.
        new Common(context).initParams(new ArrayList(), new DeviceEntry("Default device", null,
            "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        ready = true;
    }
}
