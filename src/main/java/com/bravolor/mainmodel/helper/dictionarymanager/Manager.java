package com.bravolor.mainmodel.helper.dictionarymanager;

import android.content.Context;

import com.bravolor.mainmodel.helper.DictionaryHelper;

/**
 * Single-dictionary mode: keeps the active dictionary's data up to date with the data the app
 * ships. When a newer version replaces the data under a running screen, the host is asked to
 * close the app (DictionaryHelper.exitCallback), since open pages hold the old items.
 */
public class Manager {

    private static Manager instance;
    private final Context context;

    private Manager(Context context) {
        // The application context is held, so the shared instance keeps no activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized Manager getInstance(Context context) {
        // A different application context replaces the instance.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new Manager(context);
        return instance;
    }

    /** Makes sure a dictionary is active and loaded; force reloads its data even when current. */
    public void initializeAndUpdate(boolean force) {
        // Runs on the calling thread, so the active unit is stored before the load starts.
        DictionaryConfiguration.init(context, DictionaryConfiguration.getActiveAppUnit(context));
        // The version check and the reload run off the calling thread.
        new Thread(() -> {
            DictionaryHelper db = DictionaryHelper.getInstance(context);
            int loaded = db.getLoadedVersion();
            if (force || db.getAssetVersion() > loaded) {
                db.reloadDictionary();
                // Exit is requested only after the reload has finished.
                db.requestExit();
            }
        }).start();
    }
}
