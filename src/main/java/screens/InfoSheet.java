/*
 * Shows a bottom sheet whose whole view is one padded TextView with the app's name and a version
 * line built from the package's versionName. The static host field is set by whoever opens the
 * sheet and cleared in onDestroy.
 */
package screens;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.ComponentBox;

import com.bravolor.mainmodel.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/** A bottom sheet with the app's name and version. */
public class InfoSheet extends BottomSheetDialogFragment {

    /** The activity that opens the sheet; let go when the sheet is destroyed. */
    public static ComponentBox host;

    public static InfoSheet newInstance() {
        return new InfoSheet();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        // If the package lookup fails the version stays empty, and the version line is still
        // shown.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        TextView text = new TextView(context);
        // 24 dp in pixels, e.g. 72 px at density 3.
        int pad = (int) (24 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setText(getString(R.string.app_name) + "\n" + getString(R.string.main_info_version, version));
        return text;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        host = null;
    }
}
