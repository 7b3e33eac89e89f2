// Stand-in for hongyang's TagFlowLayout (com.zhy.view.flowlayout): a FlowLayout of the adapter's
// tags; a click selects or unselects a tag within the max select count (with a count of 1 the
// new tag replaces the old one).
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout {
    private TagAdapter adapter;
    private int maxSelectCount = -1;
    private final Set<Integer> selected = new HashSet<>();

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChanged(this::changeAdapter);
        changeAdapter();
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        selected.clear();
        Set<Integer> preset = adapter.getPreCheckedList();
        for (int i = 0; i < adapter.getCount(); i++) {
            final View view = adapter.getView(this, i, adapter.getItem(i));
            final int position = i;
            // The adapter's view is added directly. The library wraps each tag in a checkable
            // TagView whose checked state follows the selection. Here, drawables keyed on the
            // checked state never change: only onSelected and unSelected mark a tag.
            addView(view);
            if (preset.contains(i)) {
                selected.add(i);
                adapter.onSelected(i, view);
            }
            view.setOnClickListener(v -> doSelect(view, position));
        }
    }

    @SuppressWarnings("unchecked")
    private void doSelect(View view, int position) {
        if (selected.remove(position)) {
            adapter.unSelected(position, view);
            return;
        }
        if (maxSelectCount == 1 && selected.size() == 1) {
            int old = selected.iterator().next();
            selected.clear();
            adapter.unSelected(old, getChildAt(old));
        }
        if (maxSelectCount >= 0 && selected.size() >= maxSelectCount) return;
        selected.add(position);
        adapter.onSelected(position, view);
    }

    /** -1 means no limit; a smaller limit than the current selection clears it. */
    @SuppressWarnings("unchecked")
    public void setMaxSelectCount(int count) {
        if (count >= 0 && selected.size() > count) {
            for (int pos : selected) adapter.unSelected(pos, getChildAt(pos));
            selected.clear();
        }
        maxSelectCount = count;
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<>(selected);
    }
}
