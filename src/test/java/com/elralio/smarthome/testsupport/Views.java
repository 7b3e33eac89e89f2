package com.elralio.smarthome.testsupport;

import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.base.BaseStackActivity;
import com.xinqihome.smarthome.R;
import com.zhy.view.flowlayout.TagFlowLayout;

import me.yokeyword.fragmentation.ISupportFragment;

/** Finding the views a test taps: the top page of a stack host, list rows, tags, views of a class. */
public final class Views {

    private Views() {
    }

    /** The view of the fragment on top of the host's stack; null before it has one. */
    public static View top(BaseStackActivity host) {
        ISupportFragment top = host.getTopFragment();
        return top == null ? null : ((Fragment) top).getView();
    }

    /** Lays the list out (scrolled to the position) and returns the row at the position. */
    public static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // A scroll only takes effect on the next layout, so measure and layout run here by hand.
        // The fixed 1080 by 6000 box gives the target row room to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The shown row of a list whose tv_name reads name, scrolling the list to find it; null if none. */
    public static View row(RecyclerView list, String name) {
        // This returns null for a missing list or adapter, and for a name that no row shows. Each
        // position is scrolled to and laid out at the list's own size, because only bound rows
        // have holders.
        for (int position = 0; list != null && list.getAdapter() != null && position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.tv_name);
            // name must not be null.
            if (text != null && name.equals(text.getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Taps the tag of the flow layout that shows the text (the tag is a direct child of the flow layout). */
    public static void tapTag(View root, String text) {
        View v = findText(root, text);
        assertNotNull("no tag " + text, v);
        // This climbs from the text view to the child of the TagFlowLayout, since that child is
        // the tag that takes the click. The text must lie under a TagFlowLayout.
        while (!(v.getParent() instanceof TagFlowLayout)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View findText(View root, String text) {
        // contentEquals compares the shown characters, so a spanned CharSequence still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // The search is depth-first with children in order, and the first match in that order
        // wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = findText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The first view of this class under root (the items of a More page are views of their own classes). */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The search goes in the same order as findText, so the first view of the class in
        // document order is returned.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
