/*
 * Adapts a list of UPnP devices for a ListView, showing each device's friendly name in one
 * TextView per row. The list is held by reference, so notifyDataSetChanged shows whatever that
 * same list object holds at that moment.
 */
package com.selnedor.videoview.dlna;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnedor.videoview.R;

import java.util.List;

import org.cybergarage.upnp.Device;

public class DeviceListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Device> devices;

    public DeviceListAdapter(Context context, List<Device> devices) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return getDevice(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public Device getDevice(int position) {
        // A null list gives null; an index outside the list throws from List.get.
        return devices == null ? null : devices.get(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // New rows are inflated with no parent and tagged with a holder; recycled rows reuse that
        // tag, so each row view runs findViewById only once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.devices_list_item, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.device_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Device device = getDevice(position);
        holder.nameView.setText(device.getFriendlyName());

        return convertView;
    }

    class ViewHolder {
        TextView nameView;
    }
}
