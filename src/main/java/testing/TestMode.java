package testing;

/** True only while a test has set it: the app then skips consent, startup dialogs and services. */
public class TestMode {

    /**
     * volatile for reads across threads; false until a test sets it.
     */
    private static volatile boolean running;

    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean value) {
        running = value;
    }
}
