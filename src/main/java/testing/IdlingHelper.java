package testing;

/** Whether the main screen is idle (done with its resume work), for tests to wait on. */
public class IdlingHelper {

    /**
     * volatile, so a test thread sees a value set on the main thread.
     */
    private static volatile boolean idle;

    public static void setIdleState(boolean value) {
        idle = value;
    }
}
