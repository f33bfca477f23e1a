/*
 * Binds a raw list of toolbar entries to rows that each show an icon and a label. Active entries
 * get the toolbar_active background, and invisible ones collapse to zero width. Every tap and long
 * press is forwarded to one AdapterListener. Each element is cast to ToolbarItem when its row is
 * bound, so the list must hold only ToolbarItem objects.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.R;

import java.util.List;

/**
 * The description's horizontal toolbar: one icon with its name per entry. A tap reports
 * onMenuItemAction with the row as anchor; a long press reports onMenuAction and onToolbarAction.
 */
public class DescriptionAdapter extends RecyclerView.Adapter<DescriptionAdapter.Holder> {

    public interface AdapterListener {
        void onToolbarAction(ToolbarItem item);

        void onMenuAction(ToolbarItem item);

        void onMenuItemAction(ToolbarItem item, View anchor);
    }

    final Context context;
    final AdapterListener listener;
    /**
     * Raw and possibly null; getItemCount treats null as an empty toolbar.
     */
    final List items;

    public DescriptionAdapter(Context context, AdapterListener listener, List items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.description_toolbar_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ToolbarItem item = (ToolbarItem) items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.label.setText(item.getLabel(context));
        // Passing 0 clears the background to transparent, so a recycled row does not keep the
        // active colour of the entry it showed before.
        holder.itemView.setBackgroundColor(item.isActive()
                ? context.getResources().getColor(R.color.toolbar_active) : 0);
        holder.itemView.setVisibility(item.isVisible() ? View.VISIBLE : View.GONE);
        // GONE is paired with zero width, and WRAP_CONTENT brings the width back when a recycled
        // row shows a visible entry again.
        holder.itemView.getLayoutParams().width =
                item.isVisible() ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        holder.itemView.setOnClickListener(v -> listener.onMenuItemAction(item, v));
        // Returning true consumes the long press, so the tap listener does not also fire.
        // onMenuAction is called before onToolbarAction.
        holder.itemView.setOnLongClickListener(v -> {
            listener.onMenuAction(item);
            listener.onToolbarAction(item);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.toolbar_icon);
            label = view.findViewById(R.id.toolbar_label);
        }
    }
}
