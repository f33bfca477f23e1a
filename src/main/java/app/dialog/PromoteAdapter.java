/*
 * Shows one TextView row per app. A tap opens the app's url, or a Play Store details address built
 * from its packageId when the url is null, through an ACTION_VIEW intent. The list must not be
 * null, because getItemCount reads its size directly.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.R;
import com.bravolor.mainmodel.helper.admanagment.AppObject;

import java.util.List;

/** Rows of the promotion dialog: an app's name; a tap opens its store page. */
public class PromoteAdapter extends RecyclerView.Adapter<PromoteAdapter.Holder> {
    private final List<AppObject> apps;

    /** The context is not kept: a tap starts the store page from the row's own context. */
    public PromoteAdapter(List<AppObject> apps, Context context) {
        this.apps = apps;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView view) {
            super(view);
            text = view;
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root view of item_promote must be a TextView, because it is cast directly.
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promote, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AppObject app = apps.get(position);
        // When the name is null, the packageId is shown instead.
        holder.text.setText(app.name != null ? app.name : app.packageId);
        holder.text.setOnClickListener(v -> {
            // The fallback address appends packageId as the id query parameter of the store's
            // details page.
            String url = app.url != null ? app.url : "https://play.google.com/store/apps/details?id=" + app.packageId;
            try {
                // Started from the row's context. If no activity can handle the intent, the
                // exception is caught and the tap does nothing.
                v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no browser or store app
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
