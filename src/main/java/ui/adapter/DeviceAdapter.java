/*
 * Shows the device list passed to the constructor, one row per entry with a background image,
 * name, info text and a badge visible only for new entries. The adapter keeps the caller's list
 * object, so changes to that list show after notifyDataSetChanged. The ranking button forwards to
 * onRankingClick. The row background and the jump button both go to onItemClick behind a
 * ClickDebounce check.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.ClickDebounce;
import app.util.LogUtil;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.choose.bean.DeviceEntry;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
    private ArrayList<DeviceEntry> devices;
    private Context context;
    private DeviceClickListener listener;

    public DeviceAdapter(Context context, ArrayList<DeviceEntry> devices){
        this.context = context;
        // The list must not be null, because getCount reads its size directly.
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself rather than the entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        LogUtil.infoDetail("getView", "-------" + position);
        // Recycled rows reuse the holder stored as the tag, so only new rows run the view lookups.
        if (convertView != null) {
            holder = (DeviceViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_device_choose, parent, false);
            holder = new DeviceViewHolder();
            holder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.djm_item_device_choose_bg);
            holder.nameView = (TextView) convertView.findViewById(R.id.djm_item_device_name_tv);
            holder.infoView = (TextView) convertView.findViewById(R.id.djm_item_device_info_tv);
            holder.newBadgeView = (ImageView) convertView.findViewById(R.id.djm_item_device_isNew_iv);
            holder.jumpButton = (ImageButton) convertView.findViewById(R.id.djm_item_device_ib_jump);
            holder.rankingButton = (ImageButton) convertView.findViewById(R.id.djm_item_device_ib_ranking);
            convertView.setTag(holder);
        }

        holder.backgroundLayout.setBackgroundResource(devices.get(position).getImageResId());
        holder.nameView.setText(devices.get(position).getDeviceName());
        holder.infoView.setText(devices.get(position).getDeviceInfo());
        // GONE also removes the badge's space from the layout.
        holder.newBadgeView.setVisibility(devices.get(position).isNew() ? View.VISIBLE : View.GONE);
        // Click handlers are attached only while a listener is set. Rows bound before
        // setOnItemClickListener have no handlers until they are bound again. Handlers are
        // replaced on every bind so the captured position matches the current entry.
        if (listener != null) {
            holder.rankingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ranking button has no debounce, unlike the two item handlers.
                    listener.onRankingClick(position);
                }
            });
            holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap that ClickDebounce reports as too fast is dropped without calling the
                    // listener.
                    if (ClickDebounce.isFastClick()) return;
                    listener.onItemClick(position);
                }
            });
            holder.jumpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickDebounce.isFastClick()) return;
                    listener.onItemClick(position);
                }
            });
        }
        return convertView;
    }

    public void setOnItemClickListener(DeviceClickListener listener){
        this.listener = listener;
    }

    class DeviceViewHolder {
        RelativeLayout backgroundLayout;
        TextView nameView;
        TextView infoView;
        ImageView newBadgeView;
        ImageButton jumpButton;
        ImageButton rankingButton;
    }

    public interface DeviceClickListener {
        void onRankingClick(int position);
        void onItemClick(int position);
    }
}
