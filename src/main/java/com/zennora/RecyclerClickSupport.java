/*
 * Routes taps on RecyclerView rows to caller listeners. The constructor tags the RecyclerView with
 * itself and installs one shared pair of view listeners on each child as it attaches. Those
 * listeners resolve the child's ViewHolder and forward its adapter position and item id. The
 * caller's listeners are read at click time, so setting or replacing one later also affects rows
 * that are already attached.
 */
package com.zennora;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obnelio.wifi.R;

/**
 * Item click and long-click listeners for a RecyclerView. of() keeps one instance per view, so
 * both listeners can be set through separate calls.
 */
public class RecyclerClickSupport {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    private final View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            // Holders at NO_POSITION (-1), such as a row whose item was just removed, are skipped,
            // so listeners never receive an invalid position.
            if (clickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                clickListener.onItemClick(recyclerView, v, holder.getAdapterPosition(), holder.getItemId());
            }
        }
    };

    private final View.OnLongClickListener onLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
            // Returns false when no listener is set or the position is invalid, which leaves the
            // long press unconsumed; otherwise the listener's own return value decides.
            return longClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                    && longClickListener.onItemLongClick(recyclerView, v, holder.getAdapterPosition(), holder.getItemId());
        }
    };

    private RecyclerClickSupport(RecyclerView view) {
        recyclerView = view;
        // of() reads this tag back; without it, each of() call would build a new instance and add
        // another attach listener.
        recyclerView.setTag(R.id.recycler_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                // Only children that attach after construction get the listeners; rows already
                // attached when of() first runs have none until they attach again.
                child.setOnClickListener(onClick);
                child.setOnLongClickListener(onLongClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    public static RecyclerClickSupport of(RecyclerView view) {
        // Null when this RecyclerView has never been wrapped, which makes of() construct and
        // register a new instance.
        RecyclerClickSupport support = (RecyclerClickSupport) view.getTag(R.id.recycler_click_support);
        return support != null ? support : new RecyclerClickSupport(view);
    }

    public RecyclerClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Passing null turns item clicks off; the view listeners stay installed and simply skip
        // the call.
        clickListener = listener;
        return this;
    }

    public RecyclerClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
        return this;
    }
}
