package modules;

import android.content.Context;

import com.bravolor.mainmodel.helper.dictionarymanager.DictionaryConfiguration;
import com.bravolor.mainmodel.helper.dictionarymanager.shareable.AppUnit;

import java.util.List;

/**
 * The dictionaries of the separated dictionary mode, each one a module. load() reads the dictionaries known to
 * DictionaryConfiguration (once, or again when asked to reload) and reports them to the listener.
 */
public final class ModuleManager {

    private static ModuleManager instance;

    private final Context context;
    private Listener listener;
    private List<AppUnit> modules;

    private ModuleManager(Context context) {
        this.context = context;
    }

    public static synchronized ModuleManager getInstance(Context context) {
        // The application context is kept, so the singleton holds no activity.
        if (instance == null)
            instance = new ModuleManager(context.getApplicationContext());
        return instance;
    }

    public void setListener(Listener listener) {
        // Only one listener is kept; a new one replaces the old.
        this.listener = listener;
    }

    /**
     * The cached list is reused unless reload is true. The listener is told on every call, even
     * with no change.
     */
    public void load(boolean reload) {
        if (modules == null || reload)
            modules = DictionaryConfiguration.getAppUnits(context);
        if (listener != null)
            listener.onModulesChanged(new ModuleEvent(modules));
    }

    public interface Listener {
        void onModulesChanged(ModuleEvent event);
    }

    /** The modules in place after a load. */
    public static final class ModuleEvent {
        public final List<AppUnit> modules;

        ModuleEvent(List<AppUnit> modules) {
            this.modules = modules;
        }
    }
}
