/*
 * Builds an AlertDialog from the default adapter's bonded devices, one row per device with its
 * name and address on two lines. A tap passes the device of that row to the listener registered
 * through setOnDeviceItemClickListener.
 */
package com.nordetia.printstruk.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.nordetia.printstruk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired Bluetooth devices; tapping one hands it to the listener.
 */
public class BluetoothDeviceChooseDialog extends DialogFragment {

    public interface OnDeviceItemClickListener {
        void onDeviceItemClick(BluetoothDevice device);
    }

    private OnDeviceItemClickListener onDeviceItemClickListener;

    public void setOnDeviceItemClickListener(OnDeviceItemClickListener listener) {
        onDeviceItemClickListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no Bluetooth adapter the list stays empty, and the dialog shows its title with no
        // rows.
        final List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        String[] names = new String[devices.size()];
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = devices.get(i);
            // The names array and the devices list share indices, so the click's which index maps
            // straight back to its device.
            names[i] = device.getName() + "\n" + device.getAddress();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.select_bluetooth_device)
                .setItems(names, (dialog, which) -> {
                    // With no listener set, a tap only closes the dialog.
                    if (onDeviceItemClickListener != null) {
                        onDeviceItemClickListener.onDeviceItemClick(devices.get(which));
                    }
                })
                .create();
    }
}
