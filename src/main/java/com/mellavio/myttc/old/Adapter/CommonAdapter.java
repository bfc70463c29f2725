/*
 * Shows a list of CommonModel rows in rows made by ViewHolder.create, which ItineraryAdapter also
 * uses. A row's model type is its view type, so onCreateViewHolder styles a holder once: a type-4
 * holder is made bold and only ever rebinds type-4 rows. Binding shows an address's title and
 * icon, or else the model's own title. A click reaches the listener with the model and its current
 * position.
 */
package com.mellavio.myttc.old.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mellavio.transitprediction.Database.Model.CommonModel;

import java.util.List;

/**
 * The list of headers (type 4) and addresses (types 20 to 26): one line of text each, addresses
 * with their icon.
 */
public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.ViewHolder> {
    private List<CommonModel> items;
    private final Context context;
    private CommonItemClickListener itemClickListener;

    public interface CommonItemClickListener {
        void onItemClick(CommonModel item, View v, int position);
    }

    public CommonAdapter(List<CommonModel> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row; the given list is held as it is.
     */
    public void setItems(List<CommonModel> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemClickListener(CommonItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = ViewHolder.create(context);
        if (viewType == 4) {
            holder.text.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CommonModel item = items.get(position);
        // Address rows show the address title with its icon on the left; other rows show only the
        // model's title.
        if (item.getAddress() != null) {
            holder.text.setText(item.getAddress().getTitle());
            holder.text.setCompoundDrawablesWithIntrinsicBounds(item.getAddress().getIconRes(), 0, 0, 0);
        } else {
            holder.text.setText(item.getTitle());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set do nothing.
                if (itemClickListener != null) {
                    // getAdapterPosition is read at click time, so it gives the row's current
                    // place even if rows moved since binding.
                    itemClickListener.onItemClick(item, v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(TextView itemView) {
            super(itemView);
            text = itemView;
        }

        /** A row of this app's lists: one padded line of text, the width of the list. */
        static ViewHolder create(Context context) {
            TextView view = new TextView(context);
            // 12 dp in pixels, cut to an int: at a density of 2.0 this is 24 px, used on all four
            // sides and as the icon gap.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            view.setCompoundDrawablePadding(padding);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new ViewHolder(view);
        }
    }
}
