/*
 * Supplies one row per DeviceEntry to a list view, inflating the row layout once and reusing it
 * through a ViewHolder kept in the row's tag. Each getView call rebinds the row's background,
 * name, info and new-badge from the entry at that position. It then attaches click handlers that
 * forward the position to the single ItemClickListener. The list passed to the constructor is
 * stored as given, not copied here, and a listener set after rows are bound reaches them only once
 * they are rebound.
 */
package app.adapter;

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

/**
 * Backs a device-choice list with the shared device list passed in; rows read that list directly,
 * so changes to it show after the list is redrawn.
 */
public class ProDeviceAdapter extends BaseAdapter
  {
    /**
     * Counts the shared list on every call, so rows added to it appear once the adapter is told
     * the data changed.
     */
    @Override
    public int getCount()
      {
        return devices.size();
      }
    
    @Override
    public Object getItem(int position)
      {
        // Returns the position itself rather than the DeviceEntry, so callers get an Integer, not
        // the item.
        return position;
      }
    
    @Override
    public long getItemId(int position)
      {
        // Ids are just positions, so an id names a different device once the list is reordered or
        // shrinks.
        return position;
      }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Logs every bind with its position, which runs for each row that scrolls into view.
        LogUtil.infoDetail("getView","-------"+position);
        ViewHolder holder;
        // Recycled rows already carry their ViewHolder as the tag, so the findViewById lookups run
        // only once per inflated row.
        if (convertView != null)
          {
            holder = (ViewHolder) convertView.getTag();
          }
        else
          {
            // attachToRoot is false because the ListView adds the row itself; passing parent still
            // lets the layout params be resolved.
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_device_choose_pro, parent, false);
            holder = new ViewHolder();
            holder.background = (RelativeLayout) convertView.findViewById(R.id.djm_item_device_choose_bg);
            holder.deviceName = (TextView) convertView.findViewById(R.id.djm_item_device_name_tv);
            holder.deviceInfo = (TextView) convertView.findViewById(R.id.djm_item_device_info_tv);
            holder.newIcon = (ImageView) convertView.findViewById(R.id.djm_item_device_isNew_iv);
            holder.jumpButton = (ImageButton) convertView.findViewById(R.id.djm_item_device_ib_jump);
            holder.rankingButton = (ImageButton) convertView.findViewById(R.id.djm_item_device_ib_ranking);
            convertView.setTag(holder);
          }
        // Every field is rebound on each call, since a recycled row still shows the previous
        // position's data.
        holder.background.setBackgroundResource(devices.get(position).getImageResId());
        holder.deviceName.setText(devices.get(position).getDeviceName());
        holder.deviceInfo.setText(devices.get(position).getDeviceInfo());
        // GONE rather than INVISIBLE, so an entry that is not new leaves no blank gap where the
        // badge would be.
        holder.newIcon.setVisibility(devices.get(position).isNew() ? View.VISIBLE : View.GONE);
        // With no listener set, recycled rows keep whatever click handlers they were given
        // earlier, and fresh rows get none.
        if (listener != null)
          {
            // Handlers are replaced on every bind so each captures the current position, not the
            // one the row was first built for.
            holder.rankingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the two item-click paths, the ranking button has no debounce, so
                    // rapid taps each reach onRankingClick.
                    listener.onRankingClick(position);
                  }
              });
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防抖：连续快速点击时忽略
                    if (ClickDebounce.isFastClick()) return;
                    listener.onItemClick(position);
                  }
              });
            // The jump button and the row background both report onItemClick, and share the same
            // debounce check.
            holder.jumpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the debounce a quick double tap would fire onItemClick twice.
                    if (ClickDebounce.isFastClick()) return;
                    listener.onItemClick(position);
                  }
              });
          }
        return convertView;
      }
    
    /**
     * Must be called before rows are built; rows already bound keep their earlier handlers until
     * rebound.
     */
    public void setOnItemClickListener(ItemClickListener listener)
      {
        // Later binds use this listener; setting null leaves rows with whatever handlers they
        // already carry.
        this.listener = listener;
      }
    
    private Context context;
    /**
     * The list given to the constructor, read by getCount and getView on every call; it must not
     * be null.
     */
    private ArrayList<DeviceEntry> devices;
    private ItemClickListener listener;
    
    public ProDeviceAdapter(Context context, ArrayList<DeviceEntry> devices)
      {
        this.context = context;
        this.devices = devices;
      }
    
    /**
     * Caches the six child views of one inflated row so rebinding skips the findViewById lookups.
     */
    class ViewHolder
      {
        RelativeLayout background;
        TextView deviceName;
        TextView deviceInfo;
        ImageView newIcon;
        ImageButton jumpButton;
        ImageButton rankingButton;
      }
    
    /**
     * Callbacks receive the list position, which indexes the devices list given to the
     * constructor.
     */
    public interface ItemClickListener
    {
        /**
         * Fired by the ranking button of the row at this position.
         */
        void onRankingClick(int position);
        
        /**
         * Fired by either the row background or the jump button, once the debounce check lets the
         * tap through.
         */
        void onItemClick(int position);
    }
    
  }
