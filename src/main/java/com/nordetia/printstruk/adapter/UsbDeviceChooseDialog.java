/*
 * Builds a dialog around a ListView of every device UsbManager reports as attached, labelled with
 * its name and hex vendor:product ids. Taps go to the listener the caller set, which gets the
 * ListView as its AdapterView. It can read the chosen UsbDevice from it with getItemAtPosition.
 */
package com.nordetia.printstruk.adapter;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.nordetia.printstruk.R;

import java.util.ArrayList;

/**
 * Lists the attached USB devices; the list's items are the UsbDevice objects, which the item click
 * listener reads back through the adapter.
 */
public class UsbDeviceChooseDialog extends DialogFragment {

    private AdapterView.OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        UsbManager usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        // This is a snapshot taken when the dialog is built. Devices attached or detached
        // afterwards show up only when the dialog is created again.
        ArrayList<UsbDevice> devices = new ArrayList<>(usbManager.getDeviceList().values());

        ListView list = new ListView(requireContext());
        list.setAdapter(new ArrayAdapter<UsbDevice>(requireContext(),
                android.R.layout.simple_list_item_1, devices) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                UsbDevice device = getItem(position);
                // %04X prints each id as four uppercase hex digits, zero-padded. Vendor 1155 and
                // product 22304, for example, read "0483:5720".
                view.setText(String.format("%s  %04X:%04X", device.getDeviceName(),
                        device.getVendorId(), device.getProductId()));
                return view;
            }
        });
        // The listener is read only here, at creation, so it has to be set before the dialog is
        // shown. Nothing in this class closes the dialog on a tap, so the listener must dismiss it
        // if needed.
        list.setOnItemClickListener(onItemClickListener);

        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.select_usb_device)
                .setView(list)
                .create();
    }
}
