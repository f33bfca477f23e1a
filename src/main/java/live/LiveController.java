package live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.core.AnalyticsLogger;
import app.core.ComponentBox;

/**
 * A fragment without a view that keeps the pages live while the app is in front: when the date or the clock
 * changes (a new day for the word of the day and the dated lists), the host hands a DataUpdated event to the pages.
 */
public class LiveController extends Fragment {

    /**
     * Registered only while resumed, so changes made while paused are not heard here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getActivity is null once detached; instanceof is then false and nothing is sent.
            if (getActivity() instanceof ComponentBox)
                ((ComponentBox) getActivity()).dispatchEvent(new AnalyticsLogger.DataUpdated());
        }
    };

    /** Adds a controller to the activity under the tag "page_live_controller". */
    public static void attach(FragmentActivity activity, FragmentManager manager) {
        // Allowing state loss lets this run after the state is saved, at the risk of the add being
        // lost. Each call adds another controller.
        manager.beginTransaction().add(new LiveController(), "page_live_controller").commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        // From API 33 the export flag is passed; older versions lack that overload.
        if (Build.VERSION.SDK_INT >= 33)
            requireContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            requireContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        requireContext().unregisterReceiver(receiver);
    }
}
