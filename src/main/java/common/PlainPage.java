/*
 * Shows one centered text view holding the page title as the whole page body. The subclass
 * constructor supplies the title resource and navigation id, and the BaseFragment overrides read
 * them back.
 */
package common;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.BaseFragment;

/** A page with no content of its own yet: it shows its title. */
public abstract class PlainPage extends BaseFragment {

    private final int titleRes;
    private final int pageId;

    protected PlainPage(int titleRes, int pageId) {
        this.titleRes = titleRes;
        this.pageId = pageId;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextSize(20);
        // The body shows the same string that getTitleText returns for the page title.
        view.setText(getTitleText());
        return view;
    }

    @Override
    public String getTitleText() {
        return getString(titleRes);
    }

    @Override
    public int getNavigationId() {
        return pageId;
    }
}
