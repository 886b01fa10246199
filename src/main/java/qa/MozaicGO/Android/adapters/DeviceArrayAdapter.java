/*
 * Shows each device as a plain text label in both the closed view and the dropdown. The label is
 * the device name, or a numbered fallback when there is none. Count and items are read straight
 * from the list reference kept by the constructor.
 */
package qa.MozaicGO.Android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import qa.MozaicGO.Android.model.Device;

public class DeviceArrayAdapter extends ArrayAdapter<Device> {
	private Context ctx;
	private List<Device> devices;

	private static class ViewHolder {
		private TextView itemView;
	}

	public DeviceArrayAdapter(Context context, int textViewResourceId,
			List<Device> items) {
		super(context, textViewResourceId, items);
		this.ctx = context;
		// This reference backs getCount, getItem and both view methods.
		this.devices = items;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Device getItem(int position) {
		return devices.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new TextView is built on every call and convertView is ignored, so no label is
		// recycled.
		TextView label = new TextView(ctx);

		label.setTextColor(Color.BLACK);
		// A null or empty name falls back to a 1-based label, so position 0 shows "STB 1".
		if (devices.get(position).getDeviceName() != null
				&& !devices.get(position).getDeviceName().contentEquals("")) {
			label.setText(devices.get(position).getDeviceName());
		}
		else
		label.setText("STB "+(position+1));

		return label;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Uses the same labelling as getView, but with white text and 2-pixel padding for the
		// dropdown rows.
		TextView label = new TextView(ctx);
		label.setTextColor(Color.WHITE);
		label.setPadding(2, 2, 2, 2);

		if (devices.get(position).getDeviceName() != null
				&& !devices.get(position).getDeviceName().contentEquals("")) {
			label.setText(devices.get(position).getDeviceName());
		}
		else
		label.setText("STB "+(position+1));

		return label;
	}
}
