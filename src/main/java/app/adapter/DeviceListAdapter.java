/*
 * Feeds a list of Bluetooth devices to an AdapterView and shows each device as one row: its name
 * and address joined by an underscore. Rows are reused through a holder kept in each row's tag.
 */
package app.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dj.djmshare.R;

import java.util.List;

//蓝牙设备列表适配器
public class DeviceListAdapter extends BaseAdapter {
	private Context context;
	private List<BluetoothDevice> devices;

	public DeviceListAdapter(Context context, List<BluetoothDevice> devices) {
		this.context = context;
		this.devices = devices;
	}

	@Override
	public int getCount() {
		// The list must not be null. The adapter keeps the caller's list reference, so changes to
		// that list show up here.
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, final ViewGroup viewGroup) {
		final DeviceViewHolder holder;
		// A null view means there is no row to reuse, so a new row is inflated and its holder is
		// stored as the tag for later calls.
		if (view == null) {
			holder = new DeviceViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.djm_bluetooth_device_item_list, null);
			holder.nameText = (TextView) view.findViewById(R.id.djm_bluetooth_device_tv_list_item_msg);
			view.setTag(holder);
		} else {
			holder = (DeviceViewHolder) view.getTag();
		}
		// If reading the device fails, the exception is only printed and the row keeps whatever
		// text it already had.
		try {
			String name = devices.get(position).getName();
			String mac = devices.get(position).getAddress();
			holder.nameText.setText(name + "_" + mac);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	private class DeviceViewHolder {
		private TextView nameText;
	}

}
