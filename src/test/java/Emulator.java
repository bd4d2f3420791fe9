/*
 * Runs the game in a headless MicroEmulator so tests can drive and inspect it. start deletes the
 * saved settings file and calls restart, which ends any running game, launches the emulator on
 * target/classes, waits for a new CMIDlet and waits until Canvas.state is 4. The game's classes
 * are resolved through that MIDlet's class loader, so start must run before type, get, set or
 * call. Each key press or release sleeps 60 ms afterwards, and waitFor polls every 20 ms.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Starts CMIDlet in MicroEmulator without a window, as the README does with one, presses its
 * keys and reads its fields. The emulator's own class loader holds the game's classes, so they
 * are reached by name.
 */
public class Emulator {
    public static final int UP = '2', DOWN = '8', LEFT = '4', RIGHT = '6', FIRE = '5', HIDE = '0';
    public static final int SELECT = 20, BACK = 21, OK = 22;

    static {
        // the record store lives under the build folder
        System.setProperty("user.home", System.getProperty("user.dir") + "/target");
    }

    /**
     * The running MIDlet. It is null before the first start, and restart compares against it to
     * tell when the old game has gone and a new one has come up.
     */
    public static Object midlet;
    /**
     * restart does not reset this count, so it keeps growing across restarts.
     */
    public static int vibrations;

    // a new emulator, with no settings saved, whose game waits on its main menu
    public static void start() {
        new java.io.File(System.getProperty("user.home"), ".microemulator/suite-null/lotr-conf.rs").delete();
        restart();
    }

    // ends the running game and starts the emulator again, keeping what the game saved
    public static void restart() {
        if (midlet != null) {
            set("Canvas", "state", 0);
            // Setting state 0 ends the game. The loop waits until the bridge no longer reports
            // this MIDlet, so the relaunch below does not start while the old game is still
            // running.
            waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        }
        Headless.main(new String[] {"--device", "device/phone.xml", "--rms", "file", "--appclasspath", "target/classes", "CMIDlet"});
        // A stale reference to the previous MIDlet would pass a plain non-null check, so the new
        // one must also differ from it and be a CMIDlet.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != null && MIDletBridge.getCurrentMIDlet() != midlet
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("CMIDlet"));
        midlet = MIDletBridge.getCurrentMIDlet();
        // counts the vibrations the game asks of the phone
        Device device = DeviceFactory.getDevice();
        // The proxy forwards every Device call to the original device and counts vibrate calls
        // before passing them on. It can wrap Device only because Device is an interface.
        DeviceFactory.setDevice((Device) java.lang.reflect.Proxy.newProxyInstance(Device.class.getClassLoader(),
                new Class<?>[] {Device.class}, (proxy, m, args) -> {
                    if (m.getName().equals("vibrate")) {
                        vibrations++;
                    }
                    return m.invoke(device, args);
                }));
        waitState(4);
        sleep(600);
    }

    public static Class<?> type(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // a static field of a class, or a field of an object along a dotted path: get("Canvas", "game.player.x")
    public static Object get(Object from, String path) {
        try {
            for (String name : path.split("\\.")) {
                // While from is still a class name, the field is read as a static with a null
                // receiver. After the first segment, from is an object. For example, get("Canvas",
                // "game.player.x") reads Canvas.game, then that Level's player, then its x.
                Class<?> c = from instanceof String ? type((String) from) : from.getClass();
                Field f = field(c, name);
                from = f.get(from instanceof String ? null : from);
            }
            return from;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static int num(Object from, String path) {
        Object v = get(from, path);
        // Booleans become 1 or 0 so flags can be compared as ints. Any other value that is not a
        // Number makes the cast throw.
        return v instanceof Boolean ? ((Boolean) v ? 1 : 0) : ((Number) v).intValue();
    }

    public static Object at(Object array, int i) {
        return Array.get(array, i);
    }

    public static void set(Object from, String path, Object value) {
        int dot = path.lastIndexOf('.');
        // The path is split at its last dot, so "game.player.x" reads Canvas.game.player and
        // writes its x. A path with no dot writes a field of from itself.
        Object owner = dot < 0 ? from : get(from, path.substring(0, dot));
        try {
            Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
            Field f = field(c, path.substring(dot + 1));
            f.set(owner instanceof String ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object call(Object on, String method, Object... args) {
        Class<?> c = on instanceof String ? type((String) on) : on.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods match by name and argument count only, searching from the class up
                // through its superclasses, and the first match is invoked.
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(on instanceof String ? null : on, args);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(method);
    }

    static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // Walking up the superclasses finds inherited fields, such as x declared on Orc, from a
        // subclass instance. setAccessible also opens private fields.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    public static Object canvas() {
        return get(midlet, "canvas");
    }

    public static int state() {
        return num("Canvas", "state");
    }

    // keys go through the emulator's display, as a phone's keypad sends them
    public static void press(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        sleep(60);
    }

    public static void release(int key) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        sleep(60);
    }

    public static void tap(int key) {
        press(key);
        release(key);
    }

    public static void hold(int key, int millis) {
        press(key);
        sleep(millis);
        release(key);
    }

    public static void waitState(int s) {
        waitFor(() -> state() == s);
    }

    public static void waitFor(java.util.function.BooleanSupplier done) {
        // A condition still false after 10 seconds fails the test with an AssertionError instead
        // of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    public static void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
