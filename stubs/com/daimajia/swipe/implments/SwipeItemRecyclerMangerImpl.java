// Stand-in for AndroidSwipeLayout's implments.SwipeItemRecyclerMangerImpl (single mode): remembers
// which position is open across row recycling; opening one row closes the others.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This stub always works in single mode, where opening a row closes every other shown row. The
 * library's manager can be switched to multiple mode with setMode.
 */
public class SwipeItemRecyclerMangerImpl {
    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<Integer> openPositions = new HashSet<>();
    private final Set<SwipeLayout> shownLayouts = new HashSet<>();
    private final Map<SwipeLayout, Integer> positions = new HashMap<>();

    private final SwipeLayout.SwipeListener listener = new SwipeLayout.SwipeListener() {
        @Override
        public void onOpen(SwipeLayout layout) {
            for (SwipeLayout other : new ArrayList<>(shownLayouts)) {
                if (other != layout) other.close();
            }
            openPositions.clear();
            Integer position = positions.get(layout);
            if (position != null) openPositions.add(position);
        }

        @Override
        public void onClose(SwipeLayout layout) {
            openPositions.remove(positions.get(layout));
        }
    };

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    public void bind(View view, int position) {
        bindView(view, position);
    }

    public void bindView(View view, int position) {
        SwipeLayout layout = view.findViewById(adapter.getSwipeLayoutResourceId(position));
        if (layout == null) throw new IllegalStateException("can not find SwipeLayout in target view");
        if (!positions.containsKey(layout)) layout.addSwipeListener(listener);
        positions.put(layout, position);
        shownLayouts.add(layout);
        if (openPositions.contains(position)) {
            layout.open();
        } else {
            layout.close();
        }
    }

    public void closeAllItems() {
        openPositions.clear();
        for (SwipeLayout layout : new ArrayList<>(shownLayouts)) layout.close();
    }

    public void removeShownLayouts(SwipeLayout layout) {
        shownLayouts.remove(layout);
    }
}
