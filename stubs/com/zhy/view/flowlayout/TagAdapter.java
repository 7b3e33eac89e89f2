// Stand-in for hongyang's TagAdapter<T> (com.zhy.view.flowlayout): the tags of a TagFlowLayout,
// their views, the selection styling hooks and the preset selection.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> datas;
    private final Set<Integer> checkedPosList = new HashSet<>();
    private Runnable onDataChanged;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    void setOnDataChanged(Runnable listener) {
        onDataChanged = listener;
    }

    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    public void onSelected(int position, View view) {
    }

    public void unSelected(int position, View view) {
    }

    public void setSelectedList(Set<Integer> set) {
        checkedPosList.clear();
        if (set != null) checkedPosList.addAll(set);
        if (onDataChanged != null) onDataChanged.run();
    }

    Set<Integer> getPreCheckedList() {
        return checkedPosList;
    }
}
