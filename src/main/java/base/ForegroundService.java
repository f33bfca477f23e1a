package base;

import android.os.Trace;

import java.util.ArrayDeque;
import java.util.Deque;

/** Trace sections: the first call with a name opens a section, the next call with that name closes it. */
public final class ForegroundService {

    private static final Deque<String> open = new ArrayDeque<>();

    private ForegroundService() {
    }

    /**
     * Toggles per name: a, b, b, a nests correctly, but a, b, a opens a second a. Trace requires
     * the end call on the thread that began the section.
     */
    public static synchronized void trace(String name) {
        if (name.equals(open.peek())) {
            open.pop();
            Trace.endSection();
        } else {
            open.push(name);
            Trace.beginSection(name);
        }
    }
}
