/*
 * Robolectric test that drives the settings dialog opened from the search page and checks, through
 * the search list's contents, three things: saved settings change which words match, a change left
 * unsaved leaves the saved setting in force, and a reset brings back the defaults. setUp builds
 * the activity, closes any dialogs it opened and keeps the search fragment. results and
 * openSettings each idle the main looper after acting, because the list and the dialog only update
 * once queued main-thread work has run.
 */
package search.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.SearchFilter.Filters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.TestMode;

@RunWith(RobolectricTestRunner.class)
public class SearchSettingsDialogTest {
    MainActivity a;
    Fragment search;

    @Before
    public void setUp() {
        TestMode.setRunning(false);
        // Filters is cleared statically before the activity is built, so every run starts from the
        // default settings that the baseline assertions expect.
        Filters.clear();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Any dialog fragment the activity shows on launch is dismissed, with an idle after it, so
        // the search page's views receive the test's input.
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) ((DialogFragment) f).dismiss();
        idle();
        search = a.getSupportFragmentManager().findFragmentByTag("f1");
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    String results(String query) {
        ((TextView) search.getView().findViewById(R.id.page_query)).setText(query);
        idle();
        ListView list = search.getView().findViewById(R.id.page_list);
        StringBuilder sb = new StringBuilder();
        // Each item's toString is followed by a comma, so three items a, b, c give "a,b,c," and an
        // empty list gives the empty string.
        for (int i = 0; i < list.getCount(); i++) sb.append(list.getItemAtPosition(i)).append(',');
        return sb.toString();
    }

    View openSettings() {
        search.getView().findViewById(R.id.page_settings).performClick();
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("search_settings");
        // The decor view of the dialog's own window is returned so the caller's findViewById
        // reaches the dialog's widgets, which are not in the activity's view tree.
        return d.getDialog().getWindow().getDecorView();
    }

    @Test
    public void settingsFromTheSearchPageFilterItsResults() {
        assertEquals("starts with", "apple,agua,amigo,año,árbol,", results("a"));
        View r = openSettings();
        r.findViewById(R.id.f3).performClick(); // ends with
        r.findViewById(R.id.t0).performClick(); // save
        idle();
        assertEquals("agua,casa,cocina,día,mañana,manzana,piedra,puerta,ventana,", results("a"));
        assertEquals("titles only", "", results("liquid"));

        // cancel drops the changes
        r = openSettings();
        assertTrue("the saved mode is shown again", ((RadioButton) r.findViewById(R.id.f3)).isChecked());
        ((RadioButton) r.findViewById(R.id.W9)).setChecked(true);
        r.findViewById(R.id.u0).performClick();
        idle();
        assertEquals("agua,casa,cocina,día,mañana,manzana,piedra,puerta,ventana,", results("a"));

        r = openSettings();
        ((CheckBox) r.findViewById(R.id.M4)).setChecked(true); // descriptions too
        r.findViewById(R.id.t0).performClick();
        idle();
        assertEquals("agua,", results("liquid"));

        // reset clears them
        r = openSettings();
        r.findViewById(R.id.s0).performClick();
        idle();
        assertNull(Filters.getFilters(a));
        assertEquals("starts with", "apple,agua,amigo,año,árbol,", results("a"));
        assertEquals("", results("liquid"));
    }
}
