package com.elralio.smarthome.support.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elralio.smarthome.util.DensityUtil;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list that labels each item with toString(). Tapping a row passes that item to the
 * listener and then dismisses the popup.
 */
public class WifiListPopup<E> extends PopupWindow {

    private Context context;
    private View contentView;
    private ListView listView;
    private ItemAdapter adapter;
    private ItemSelectListener<E> listener;
    private int itemPadding = 15;

    private List<E> items = new ArrayList<>();

    public WifiListPopup(Context context,ItemSelectListener<E> listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        // A background is set so that outside touches can dismiss the popup; older platforms need
        // one for setOutsideTouchable to take effect.
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        // This replaces the field's default of 15 with 10dp converted to pixels.
        itemPadding = DensityUtil.dp2px(context,10);

        contentView = LayoutInflater.from(context).inflate(
                R.layout.popupwindow_wifi_search, null);
        setContentView(contentView);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        listView = contentView.findViewById(R.id.listview);

        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
    }

    public void setItems(List<E> wifiSdks) {
        // The items are copied, so later changes to the caller's list are not shown. A null list
        // throws.
        this.items.clear();
        this.items.addAll(wifiSdks);
        adapter.notifyDataSetChanged();
    }

    public interface ItemSelectListener<J>{
        void onItemSelected(J item);
    }

    class ItemAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                TextView textView = new TextView(context);
                convertView = textView;
                textView.setTextSize(16);
                textView.setPadding(itemPadding,itemPadding,itemPadding,itemPadding);
                // The click listener is attached only when the view is created. Recycled rows keep
                // it, so it reads the row's position from the tag at click time.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        E sdk = items.get(index);
                        // The listener is called before dismiss().
                        listener.onItemSelected(sdk);
                        dismiss();
                    }
                });
            }
            TextView tv = (TextView) convertView;
            // The tag must be reset on every bind, because a recycled view may still carry an
            // earlier position.
            tv.setTag(position);
            tv.setText(items.get(position).toString());

            return convertView;
        }
    }
}
