/*
 * Reads the "app_list" remote config string and parses it with Gson into a list of AppObject, once
 * per getApps call, so each call sees the current config value.
 */
package app.ads;

import android.content.Context;

import com.bravolor.mainmodel.helper.admanagment.AppObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import config.RemoteConfigHelper;

/** The developer's apps that can be promoted, from the "app_list" config (a JSON array of AppObject). */
public class AppListProvider {
    private static AppListProvider instance;
    private final Context context;

    private AppListProvider(Context context) {
        // The application context keeps the singleton from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Later calls ignore their context argument.
     */
    public static synchronized AppListProvider getInstance(Context context) {
        if (instance == null) instance = new AppListProvider(context);
        return instance;
    }

    public List<AppObject> getApps() {
        try {
            AppObject[] apps = new Gson().fromJson(RemoteConfigHelper.getConfig(context).getString("app_list"), AppObject[].class);
            // A parsed array comes back as a fixed-size list; a null result or a parse failure
            // gives an empty, modifiable list instead.
            if (apps != null) return Arrays.asList(apps);
        } catch (RuntimeException e) {
            // invalid JSON: no apps
        }
        return new ArrayList<>();
    }
}
