/*
 * Shows a full-width bottom sheet that lists items by their toString. Tapping a row only moves the
 * highlight; OK reports the highlighted position and item to the listener. selectedIndex is the
 * state shared by the row click handler, the adapter and the OK button. Rows write it through
 * their position tag, binding reads it to colour the rows, and OK checks that it is in range
 * before reporting. The cancel button and the back key close the sheet with no callback.
 */
package com.elralio.smarthome.support.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

public class ListSelectDialog<T> extends Dialog {
    private Activity activity;
    /**
     * The dialog's own copy of the items. setItems clears and refills it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<T> items = new ArrayList<>();
    /**
     * -1 means nothing is highlighted.
     */
    private int selectedIndex = -1;
    private TextView titleView;
    private View cancelButton;
    private TextView okButton;
    private RecyclerView recyclerView;
    private ItemAdapter adapter;
    private OnItemSelectListener<T> listener;

    public ListSelectDialog(Activity activity) {
        super(activity, R.style.ActionSheetDialogStyle);
        this.activity = activity;
        init();
    }

    private View createView() {
        View view = View.inflate(activity, R.layout.dialog_list_select, null);
        titleView = view.findViewById(R.id.tv_title);
        cancelButton = view.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        okButton = view.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The range check covers -1 and also an index left over after setItems shrank the
                // list, such as index 4 with a 3-item list. In those cases OK just dismisses.
                if (listener != null && selectedIndex >= 0 && selectedIndex < items.size()) {
                    listener.onItemSelected(selectedIndex, items.get(selectedIndex));
                }
                dismiss();
            }
        });
        recyclerView = view.findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ItemAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void init() {
        // Uses the full screen width, so the sheet spans edge to edge at the bottom.
        setContentView(createView(), new ViewGroup.LayoutParams(DensityUtil.getScreenWidth(activity), ViewGroup.LayoutParams.MATCH_PARENT));
        setCancelable(true);
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * Matching uses the items' equals, and with duplicates the first match wins. For example,
     * items [A, B, C] with selectedItem C give index 2; a null selectedItem clears the highlight.
     */
    public ListSelectDialog<T> setItems(List<T> items, T selectedItem) {
        this.items.clear();
        this.items.addAll(items);
        if (selectedItem != null) {
            // keeps the previous selection when the item is not in the list
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i).equals(selectedItem)) {
                    this.selectedIndex = i;
                    break;
                }
            }
        } else {
            this.selectedIndex = -1;
        }
        // Rebinds every row so the highlight matches the new index.
        adapter.notifyDataSetChanged();
        return this;
    }

    public ListSelectDialog<T> setListener(OnItemSelectListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public ListSelectDialog<T> setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public interface OnItemSelectListener<T> {
        void onItemSelected(int index, T item);
    }

    /**
     * Reads the enclosing dialog's items and selectedIndex directly.
     */
    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_select_dialog, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            // Stores the position on the row so the click handler in ItemHolder can read it back;
            // binding a recycled row overwrites it.
            holder.itemContent.setTag(position);
            holder.nameView.setText(items.get(position).toString());
            // A recycled row may still carry another position's highlight, so the else branch
            // resets the background and text colour every time.
            if (selectedIndex == position) {
                holder.itemContent.setBackgroundColor(0x1564ACFE);
                holder.nameView.setTextColor(ContextCompat.getColor(holder.nameView.getContext(), R.color.text_title));
            } else {
                holder.itemContent.setBackgroundColor(0xFFFFFF);
                holder.nameView.setTextColor(ContextCompat.getColor(holder.nameView.getContext(), R.color.text_normal_light));
            }
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        private View itemContent;
        private TextView nameView;

        public ItemHolder(View itemView) {
            super(itemView);
            itemContent = itemView.findViewById(R.id.item_content);
            nameView = itemView.findViewById(R.id.tv_name);

            itemContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap only records the index and rebinds the rows; nothing is reported until
                    // OK is pressed.
                    selectedIndex = (int) view.getTag();
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
