package com.nordetia.printstruk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.nio.charset.Charset;

/**
 * Talks to a USB thermal printer: finds it by vendor/product id, asks for the user's permission and
 * sends ESC/POS bytes to its bulk OUT endpoint. Permission results and detaching are reported to
 * the handler as what 0 (granted) and what 1 (detached); the caller registers mUsbReceiver.
 */
public class UsbController {
    private static final String TAG = "UsbController";
    public static final String ACTION_USB_PERMISSION = "com.nordetia.printstruk.USB_PERMISSION";
    /**
     * The timeout applies per bulk transfer, so a long job may wait this long for each 16 KB
     * chunk.
     */
    private static final int TIMEOUT_MS = 3000;

    private final Context mContext;
    private final Handler mHandler;
    private final UsbManager mUsbManager;

    // The open session, kept between sends
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointOut;

    public final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                // A denial is only logged. The handler gets no message, so the caller keeps
                // waiting for what 0.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    mHandler.obtainMessage(0).sendToTarget();
                } else {
                    Log.d(TAG, "USB permission denied");
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // The session is closed before reporting, so the next send reopens the device
                // rather than writing to a dead connection.
                close();
                mHandler.obtainMessage(1).sendToTarget();
            }
        }
    };

    public UsbController(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    /** The attached device with these ids, or null. */
    public UsbDevice getDev(int vid, int pid) {
        // The first match wins when two attached devices share the ids.
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (device.getVendorId() == vid && device.getProductId() == pid) {
                return device;
            }
        }
        return null;
    }

    public boolean isHasPermission(UsbDevice device) {
        return mUsbManager.hasPermission(device);
    }

    /** Asks the user; the answer comes back as ACTION_USB_PERMISSION to mUsbReceiver. */
    public void getPermission(UsbDevice device) {
        // The system fills the result extras in, so the intent is mutable and, for that, explicit
        Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        mUsbManager.requestPermission(device, PendingIntent.getBroadcast(mContext, 0, intent, flags));
    }

    public void sendByte(byte[] data, UsbDevice device) {
        if (!open(device)) {
            return;
        }
        // A bulk transfer carries at most 16 KB
        for (int offset = 0; offset < data.length; offset += 16384) {
            // 40000 bytes go as 16384, 16384 and 7232. Each chunk is copied because this
            // bulkTransfer overload reads from index 0 of its array.
            int length = Math.min(16384, data.length - offset);
            byte[] chunk = new byte[length];
            System.arraycopy(data, offset, chunk, 0, length);
            // A failed chunk ends the job. The bytes after it are not sent, and the connection
            // stays open.
            if (mConnection.bulkTransfer(mEndpointOut, chunk, length, TIMEOUT_MS) < 0) {
                Log.e(TAG, "bulk transfer failed");
                return;
            }
        }
    }

    /** Sends the text as one printed line. */
    public void sendMsg(String msg, UsbDevice device) {
        // Characters GBK cannot encode become '?'.
        sendByte((msg + "\n").getBytes(Charset.forName("GBK")), device);
    }

    public void close() {
        // With nothing open only the fields are cleared, so close() may be called at any time.
        if (mConnection != null) {
            // The interface is released before the connection is closed.
            mConnection.releaseInterface(mInterface);
            mConnection.close();
        }
        mConnection = null;
        mInterface = null;
        mEndpointOut = null;
        mDevice = null;
    }

    /** Opens the device and claims the interface holding a bulk OUT endpoint, once per device. */
    private boolean open(UsbDevice device) {
        // The session is reused for the same device; a different device closes the current one
        // first.
        if (mConnection != null && device.equals(mDevice)) {
            return true;
        }
        close();
        // The first bulk OUT endpoint in interface order is used.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK
                        && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbDeviceConnection connection = mUsbManager.openDevice(device);
                    if (connection == null) {
                        Log.e(TAG, "cannot open " + device.getDeviceName());
                        return false;
                    }
                    // true forces the kernel driver off the interface so this app can claim it.
                    if (!connection.claimInterface(usbInterface, true)) {
                        connection.close();
                        Log.e(TAG, "cannot claim the interface of " + device.getDeviceName());
                        return false;
                    }
                    mDevice = device;
                    mConnection = connection;
                    mInterface = usbInterface;
                    mEndpointOut = endpoint;
                    return true;
                }
            }
        }
        Log.e(TAG, "no bulk OUT endpoint on " + device.getDeviceName());
        return false;
    }
}
