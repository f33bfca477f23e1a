package com.bravolor.mainmodel.appads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.admanagment.AppObject;

import java.util.List;

import app.ads.AppListProvider;

/**
 * The description's house-ad block: load shows the next of the developer's apps (name and link)
 * in its title and text views; reset clears them and hides the block.
 */
public class AppAdsLayout extends LinearLayout {
    /**
     * Static, so the rotation carries on across every instance and screen; reset() never rewinds
     * it.
     */
    private static int next;

    public AppAdsLayout(Context context) {
        super(context);
    }

    public AppAdsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void load() {
        List<AppObject> apps = AppListProvider.getInstance(getContext()).getApps();
        // With no apps the block keeps its current text and visibility.
        if (apps.isEmpty()) {
            return;
        }
        // Cycles through the list: with 3 apps, successive loads show 0, 1, 2, 0. The modulo keeps
        // the index in range if the list shrinks.
        AppObject app = apps.get(next++ % apps.size());
        ((TextView) findViewById(R.id.ads_title)).setText(app.name);
        ((TextView) findViewById(R.id.ads_text)).setText(app.url != null ? app.url : app.packageId);
        setVisibility(View.VISIBLE);
    }

    public void reset() {
        ((TextView) findViewById(R.id.ads_title)).setText("");
        ((TextView) findViewById(R.id.ads_text)).setText("");
        setVisibility(View.GONE);
    }
}
