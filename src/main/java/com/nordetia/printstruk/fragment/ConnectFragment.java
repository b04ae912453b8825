/*
 * Lets the user pick a receipt printer over Bluetooth or USB, shows the connection state, and runs
 * a test print. Views, the Bluetooth driver, the chosen devices and the current mode are held in
 * static fields. Static handlers and the static SendDataByte and SendDataString methods can
 * therefore reach them without an instance. onCreateView binds the views and the USB id table, and
 * onStart reattaches the driver or USB controller for the current mode and applies the stored
 * background color. Connection progress then arrives as messages: BluetoothHandler handles
 * Bluetooth events, mHandler handles USB permission and detach events, and PrintFinishHandler
 * handles print-status replies.
 */
package com.nordetia.printstruk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nordetia.printstruk.R;
import com.nordetia.printstruk.TestPrint;
import com.nordetia.printstruk.UsbController;
import com.nordetia.printstruk.adapter.BluetoothDeviceChooseDialog;
import com.nordetia.printstruk.adapter.UsbDeviceChooseDialog;
import com.nordetia.printstruk.ui.ProgressGenerator;
import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.dd.morphingbutton.MorphingButton;
import com.dd.morphingbutton.impl.LinearProgressButton;

import driver.HsBluetoothPrintDriver;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import lib.kingja.switchbutton.SwitchMultiButton;

/**
 * Most of its state is static, so a recreated instance picks up the mode, driver and chosen
 * devices left by the previous one.
 */
public class ConnectFragment extends Fragment {

    private static final String TAG = "ConnectFragment";
    // CONNECT AND RECEIVE MESSAGES
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Passed with the Bluetooth enable intent in the connect listener and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    // Layout Views
    private static TextView txtPrinterStatus;
    /**
     * Shows the chosen device's name, or a vendor:product label for USB; it is static so the
     * static BluetoothHandler can update it.
     */
    private static TextView txtPrinter;

    // Local Bluetooth Adapter
    private BluetoothAdapter mBluetoothAdapter = null;

    // Member Object For Bluetooth Printer
    public static HsBluetoothPrintDriver BLUETOOTH_PRINTER = null;

    // Connected bluetooth printer device
    private static BluetoothDevice bluetoothDevice;

    // Local USB
    public static final int USB_MODE = 2;
    public static final int BLUETOOTH_MODE = 1;
    /**
     * Set by the switch (position 0 is Bluetooth, 1 is USB) and read by onStart, the click
     * listeners, onStop and onDestroy to pick which transport to act on.
     */
    public static int currentMode = BLUETOOTH_MODE;
    /**
     * Becomes true when the USB receiver is registered or a USB device is shown as connected;
     * disconnect closes the controller only while it is true.
     */
    public static boolean mUsbRegistered;

    // Connected USB printer device
    public static UsbDevice mUsbDevice;
    /**
     * Replaced on each initializeUsbDevice call; SendDataByte and SendDataString send through
     * whichever controller is current.
     */
    private static UsbController usbCtrl;
    private static Button mBtnUnConnect;
    private static RippleView mBtnripple;
    private static LinearProgressButton mBtnPrint;

    //Custom switch_type
    private SwitchMultiButton switch_type;

    private RelativeLayout ll;

    //Other
    private static Context CONTEXT;
    /**
     * Offline tint drawn over the printer image with SRC_ATOP; clearing the filter with null marks
     * the connected look.
     */
    private static int newColor;
    private AlertDialog.Builder alertDlgBuilder;

    /**
     * Holds the GATT client opened for the device chosen most recently in onActivityResult.
     */
    private BluetoothGatt mBluetoothGatt;


    /**
     * Built once on first registration and reused for later registrations.
     */
    private IntentFilter usbIntentFilter;


    /**
     * Vendor and product id pairs that connect() tries in index order when no device was picked;
     * the first pair that matches wins.
     */
    private int[][] u_infor;

    // Print finish status inquiry
    private static final int PRINTFINISHHANDLER_FLAG = 0x1c06;
    /**
     * Created anew on each onResume and handed to the driver by initializeBluetoothDevice.
     */
    private static PrintFinishHandler printFinishHandler; //handler printfinish
    /**
     * Written by PrintFinishHandler from the driver's status-inquiry reply.
     */
    private static boolean isPrintFinish = true; //variable bool printfinish

    /**
     * Static so the static BluetoothHandler can switch the tint between online and offline.
     */
    private static ImageView mImgPosPrinter;



    /**
     * Inflates the layout and obtains the Bluetooth adapter, through BluetoothManager on API 18
     * and later and through the default adapter below that. If there is no adapter it returns
     * before any view is bound, which is why onStart and loadImage check mBluetoothAdapter before
     * touching views. Otherwise it binds the views, fills the USB id table and puts the print
     * button into its square resting state.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e(TAG, "+++ ON CREATE +++");

        View view = inflater.inflate(R.layout.connect_activity2, container, false);

        // Kept statically so BluetoothHandler can show toasts without a fragment reference.
        CONTEXT = getActivity();
        //Alert Dialog
        alertDlgBuilder = new AlertDialog.Builder(getActivity());

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager bluetoothManager = (BluetoothManager) CONTEXT.getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
        } else {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }

        // If the adapter is null, then Bluetooth is not supported
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), "HP anda tidak memiliki Bluetooth", Toast.LENGTH_LONG).show();
            // Leaves every view field unbound; later lifecycle methods rely on the null-adapter
            // checks to stay away from them.
            return view;
        }


        initView(view);

        // Known USB printer vendor/product ids
        u_infor = new int[8][2];
        // Eight rows of vendor id then product id; connect() loops over exactly these eight
        // indices.
        u_infor[0][0] = 7358;   u_infor[0][1] = 3;
        u_infor[1][0] = 7344;   u_infor[1][1] = 3;
        u_infor[2][0] = 1155;   u_infor[2][1] = 22336;
        u_infor[3][0] = 1171;   u_infor[3][1] = 34656;
        u_infor[4][0] = 1046;   u_infor[4][1] = 20497;
        u_infor[5][0] = 1046;   u_infor[5][1] = 43707;
        u_infor[6][0] = 5721;   u_infor[6][1] = 35173;
        u_infor[7][0] = 1155;   u_infor[7][1] = 22337;

        // A zero duration sets the test-page button shape at once with no animation; the button
        // stays invisible until a printer connects.
        morphToSquare(mBtnPrint, 0); //setup btnprint


        return view;
    }


    /**
     * Binds the views into the static fields and wires the listeners, starting in the offline
     * look: unconnect disabled, print hidden, ripple offline and printer image tinted.
     */
    private void initView(View view) {
        // Initialize the mTxtConnected to display connection status
        txtPrinterStatus = view.findViewById(R.id.txtPrinerStatus);

        // select device text
        txtPrinter = view.findViewById(R.id.select_device);

        //Button Connect
        RelativeLayout btnConnectPrinter = view.findViewById(R.id.fragment_connect);
        btnConnectPrinter.setOnClickListener(mBtnConnectOnClickListener);

        //Button UnConnect
        mBtnUnConnect = view.findViewById(R.id.unconnect);
        mBtnUnConnect.setEnabled(false);
        mBtnUnConnect.setOnClickListener(mBtnUnConnectOnClickListener);

        //Ripple
        mBtnripple = view.findViewById(R.id.ripple_test);
        // Offline background until a handler or onStart reports a connection.
        mBtnripple.setBackgroundResource(R.drawable.curve_offline);

        //Morphing Button
        mBtnPrint = view.findViewById(R.id.print_test);
        mBtnPrint.setOnClickListener(mBtnPrintOnClickListener);
        mBtnPrint.setVisibility(View.INVISIBLE);

        //switch_type
        switch_type = view.findViewById(R.id.switch_type);

        //Image Printer
        //Overlap Layout between image and shadow
        newColor = getResources().getColor(R.color.offline);
        mImgPosPrinter = view.findViewById(R.id.imgPOSPrinter);
        // The tint is cleared with a null filter once a printer connects.
        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

        //Set background
        ll = view.findViewById(R.id.connect_activity);

        //setlistener
        setListener();
    }

    /**
     * Switching tabs only changes the mode and its prompt text; an open connection on the other
     * transport is not closed here. Choosing USB also builds a fresh UsbController bound to
     * mHandler.
     */
    private void setListener() {
        switch_type.setOnSwitchListener((position, tabText) -> {
            switch (position) {
                case 0 :
                    currentMode = BLUETOOTH_MODE;
                    notifyModeChanged();
                    break;
                case 1 :
                    currentMode = USB_MODE;
                    notifyModeChanged();

                    //Init USB device
                    initializeUsbDevice();


                    break;
            }
        });
    }

    /**
     * *Notify current mode changed
     */
    private void notifyModeChanged() {
        // Only the prompt label changes; status text, buttons and tint keep whatever the last
        // connection event set.
        switch (currentMode) {
            case BLUETOOTH_MODE:
                txtPrinter.setText(R.string.select_bluetooth_device);
                break;
            case USB_MODE:
                txtPrinter.setText(R.string.select_usb_device);
                break;
        }
    }


    /**
     * Reconciles the UI with the static driver state, then applies the background. In Bluetooth
     * mode there are three cases. With no driver, it creates one. With a live connection and
     * Bluetooth enabled, it reattaches the handler and restores the connected look from
     * bluetoothDevice. Otherwise it reattaches the handler and shows the offline look. In USB mode
     * it acts only when no controller exists yet.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "++ ON START ++");

        loadImage();

        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), "HP anda tidak memiliki Bluetooth", Toast.LENGTH_LONG).show();
            // onCreateView bound no views, so there is nothing below to set up.
            return;
        }

        switch (currentMode) {
            case BLUETOOTH_MODE:
                // First start: there is no driver yet, so it is created and the prompt text is
                // set.
                if (BLUETOOTH_PRINTER == null) {
                    initializeBluetoothDevice();
                    notifyModeChanged();
                } else if (!BLUETOOTH_PRINTER.IsNoConnection() && mBluetoothAdapter.isEnabled()) {
                    initializeBluetoothDevice();
                    notifyModeChanged();
                    // A connection that outlived the previous instance is shown again here,
                    // because no new state-change message will arrive for it.
                    txtPrinterStatus.setText(R.string.title_connected_to);
                    // Keeps a failure while reading the device name from stopping the remaining UI
                    // updates below.
                    try {
                        txtPrinterStatus.append(bluetoothDevice.getName());
                        txtPrinter.setText(bluetoothDevice.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mBtnUnConnect.setEnabled(true);
                    mBtnPrint.setVisibility(View.VISIBLE);
                    mBtnripple.setBackgroundResource(R.drawable.curve_blue);
                    mImgPosPrinter.setColorFilter(null);
                } else {
                    // The idle driver must report to this fragment's handler, not a former one's
                    initializeBluetoothDevice();
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                }
                break;
            case USB_MODE:
                // An existing controller and its chosen device are kept across restarts, so only a
                // first USB start resets the UI and flag.
                if (usbCtrl == null) {
                    initializeUsbDevice();
                    notifyModeChanged();
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    mBtnUnConnect.setEnabled(false);
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    txtPrinter.setText(R.string.select_usb_device);
                    mUsbRegistered = false;
                }
            default:
                break;
        }


        //load setbackground
        SharedPreferences shared = CONTEXT.getSharedPreferences("Color",Context.MODE_PRIVATE);
        // Zero is the default when nothing is stored and selects the drawable; any stored value
        // that is not zero, such as 0xFF3366CC, is applied as a color.
        int col = (shared.getInt("backmain", 0));
        if(col != 0){
            ll.setBackgroundColor(col);
        }else{
            ll.setBackgroundResource(R.drawable.side_nav_bar);
        }


    }


    /**
     * *Initialize a Bluetooth print driver and its handlers
     */
    private void initializeBluetoothDevice() {
        // Hands the driver a new BluetoothHandler that holds this fragment weakly, so state
        // messages reach the current views. It also passes PRINTFINISHHANDLER_FLAG, which
        // PrintFinishHandler compares against the flag in each message it receives, together with
        // the current print-finish handler.
        Log.d(TAG, "setupChat()");

        //Initilize a Bluetooth printer
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        //Set up a handler to handle messages from HsBluetoothPrintDriver
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
        //Set up a handler to handle printfinish
        BLUETOOTH_PRINTER.StatusInquiryFinish(PRINTFINISHHANDLER_FLAG, printFinishHandler);


    }

    /**
     * *Initialize Usb device
     */
    private void initializeUsbDevice() {
        // Each call builds a new controller bound to mHandler, whose cases 0 and 1 show the USB
        // printer as connected or detached.
        Log.e(TAG, "setupUsb()");

        //init usbCtrl from here
        usbCtrl = new UsbController(getActivity(), mHandler);
    }

    /**
     * For REQUEST_CONNECT_DEVICE it reads the "device_address" extra and opens a GATT client on
     * API 18 and later, clearing its cache through reflection. It then starts the driver and
     * connects it to the device. For REQUEST_ENABLE_BT with RESULT_OK, it builds the driver and
     * opens the chooser when nothing is connected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        //Connect to the Bluetooth device
                        String address = data.getStringExtra("device_address");
                        // getRemoteDevice throws IllegalArgumentException for a malformed address,
                        // which the first catch turns into a toast.
                        bluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);

                        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (mBluetoothGatt != null){
                                Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                                mBluetoothGatt.connect();
                            }
                            // autoConnect false asks for a direct connection attempt instead of
                            // waiting for the device to appear.
                            mBluetoothGatt = bluetoothDevice.connectGatt(getContext(), false, mGattCallback);
                            refreshDeviceCache(mBluetoothGatt);

                        }
                        // The driver is started before connect is called, the same order the
                        // device dialog uses.
                        BLUETOOTH_PRINTER.start();
                        BLUETOOTH_PRINTER.connect(bluetoothDevice);
                    } catch (IllegalArgumentException ex) {
                        Toast.makeText(getActivity(), "Tidak dapat menyambungkan Bluetooth", Toast.LENGTH_SHORT).show();
                    } catch (NullPointerException e) {
                        Toast.makeText(getActivity(), "Tidak dapat menemukan Bluetooth di HP anda", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    initializeBluetoothDevice();

                    // After Bluetooth is switched on, the chooser opens straight away, so the user
                    // does not have to tap connect again.
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        showBluetoothDeviceChooseDialog();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Toast.makeText(getActivity(), "Connect Bluetooth canceled", Toast.LENGTH_SHORT).show();
                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                }

        }

        if (requestCode < 0)
            Toast.makeText(getActivity(), R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the chosen USB device, or the first device that matches the id table. Without
     * permission it only asks for it, and mHandler case 0 later shows the connected state. With
     * permission it shows that state here directly.
     */
    private void connect() {
        // Any previous USB session is closed before the new device is connected, so at most one
        // device is held at a time.
        usbCtrl.close();
        // The device chosen in the dialog is kept; the known ids are looked up only without one.
        for (int i = 0; mUsbDevice == null && i < 8; i++) {
            // Example: with no device chosen, if rows 0 and 1 return null and row 2 matches, the
            // loop stops at index 2.
            mUsbDevice = usbCtrl.getDev(u_infor[i][0], u_infor[i][1]);
            if (mUsbDevice != null) {
                break;
            }
        }

        // When nothing matches, no UI changes at all, so the offline look remains.
        if (mUsbDevice != null) {
            if (!usbCtrl.isHasPermission(mUsbDevice)) {
                usbCtrl.getPermission(mUsbDevice);
            } else {
                mBtnPrint.setVisibility(View.VISIBLE);
                mBtnUnConnect.setEnabled(true);
                txtPrinterStatus.setText(R.string.title_connected_to);
                txtPrinterStatus.append(mUsbDevice.getDeviceName());
                // Four hex digits each; vendor id 255 and product id 16 show as "00FF:0010".
                txtPrinter.setText(String.format("%04X:%04X", mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
                mBtnripple.setBackgroundResource(R.drawable.curve_blue);
                mImgPosPrinter.setColorFilter(null);
                mUsbRegistered = true;
            }
        }
    }

    /**
     * Guarded by the flag, so repeated calls close the controller only once until something sets
     * the flag again.
     */
    private void disconnect() {
        if (mUsbRegistered) {
            usbCtrl.close();
            mUsbRegistered = false;
        }
    }

    /**
     * Connect to your Bluetooth device
     */
    private final View.OnClickListener mBtnConnectOnClickListener = new View.OnClickListener() {
        // In Bluetooth mode with the adapter on, the action depends on the driver. With no driver,
        // the first tap only creates one and a later tap opens the chooser. With a driver but no
        // connection, it opens the chooser. While connected, it asks for confirmation and then
        // stops the driver before choosing again. With Bluetooth off, it requests enabling and
        // continues in onActivityResult.
        public void onClick(View v) {
            switch (currentMode) {
                case BLUETOOTH_MODE:
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (BLUETOOTH_PRINTER == null) {
                            initializeBluetoothDevice();
                        } else {
                            //will call show bluetooth dialog once connection successful, otherwise the app will get
                            //Stopped error
                            if (BLUETOOTH_PRINTER.IsNoConnection()) {
                                showBluetoothDeviceChooseDialog();
                            } else {
                                // The builder is shared, so title, message and both buttons are
                                // set again before every show.
                                alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                                alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                                alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (dialog, which) -> {
                                });
                                alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (dialog, which) -> {
                                    BLUETOOTH_PRINTER.stop();
                                    showBluetoothDeviceChooseDialog();
                                });
                                alertDlgBuilder.show();
                            }
                        }
                    } else {
                        // The result returns to onActivityResult under REQUEST_ENABLE_BT.
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                    }
                    break;
                case USB_MODE:
                    showUSBDeviceChooseDialog();
                    break;

                default:
                    break;
            }

        }
    };


    /**
     * * Unconnect to your Bluetooth device
     */
    private final View.OnClickListener mBtnUnConnectOnClickListener = new View.OnClickListener() {
        // USB mode closes the controller, also stops the Bluetooth driver and resets the labels.
        // It clears mUsbDevice so the static send methods stop writing. Bluetooth mode stops the
        // driver, closes any USB session and changes only the ripple and tint. A null driver
        // surfaces as a NullPointerException and becomes a toast.
        public void onClick(View v) {
            switch (currentMode) {
                case USB_MODE:
                    try {
                        //Disconnect from the USB device
                        disconnect();
                        BLUETOOTH_PRINTER.stop();
                        Toast.makeText(CONTEXT, "Printer diputus.", Toast.LENGTH_SHORT).show();
                        mBtnPrint.setVisibility(View.INVISIBLE);
                        mBtnUnConnect.setEnabled(false);
                        txtPrinterStatus.setText(R.string.no_printer_connected);
                        txtPrinter.setText(R.string.select_usb_device);
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                        mUsbRegistered = false;
                        // The previews print only while a USB printer is chosen
                        mUsbDevice = null;
                    } catch (NullPointerException ex) {
                        Toast.makeText(getActivity(), "Error to Stop Printer", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case BLUETOOTH_MODE:
                    try {
                        BLUETOOTH_PRINTER.stop();
                        disconnect();
                        Toast.makeText(CONTEXT, "Printer diputus.", Toast.LENGTH_SHORT).show();
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                        mUsbRegistered = false;
                    } catch (NullPointerException ex) {
                        Toast.makeText(getActivity(), "Error to Stop Bluetooth", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * *Send data as a byte array to thermal printer.
     *
     * @param Data Data to print
     */
    public static void SendDataByte(byte[] Data) {
        // Writes only to the chosen USB device; an empty array or no device sends nothing, and a
        // null array throws NullPointerException at the length check.
        if (Data.length <= 0) return;
        if (mUsbDevice != null) {
            usbCtrl.sendByte(Data, mUsbDevice);
        }
    }

    /**
     * *Send data to thermal printer.
     *
     * @param data Data to print
     */
    public static void SendDataString(String data) {
        // Same rules as SendDataByte, but the string is passed to the controller's sendMsg.
        if (data.length() <= 0) return;
        if (mUsbDevice != null) {
            usbCtrl.sendMsg(data, mUsbDevice);
        }
    }


    /**
     * *The Handler that gets information back from USB.
     */
    private final Handler mHandler = new Handler() {
        // Case 0 shows the USB printer as connected and sets the flag, reading the name and ids
        // from mUsbDevice. Case 1 resets the UI to offline and clears both the flag and the
        // device.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getActivity(), getString(R.string.msg_getpermission), Toast.LENGTH_SHORT).show();
                    mBtnPrint.setVisibility(View.VISIBLE);
                    mBtnUnConnect.setEnabled(true);
                    txtPrinterStatus.setText(R.string.title_connected_to);
                    txtPrinterStatus.append(mUsbDevice.getDeviceName());
                    txtPrinter.setText(String.format("%04X:%04X", mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
                    mBtnripple.setBackgroundResource(R.drawable.curve_blue);
                    mImgPosPrinter.setColorFilter(null);
                    mUsbRegistered = true;
                    break;
                case 1:
                    Toast.makeText(getActivity(), "USB Printer Terputus", Toast.LENGTH_SHORT).show();
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    mBtnUnConnect.setEnabled(false);
                    txtPrinterStatus.setText(R.string.no_printer_connected);
                    txtPrinter.setText(R.string.select_usb_device);
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    mUsbRegistered = false;
                    // With the device cleared, the next connect() searches the id table again
                    // unless the dialog picks one.
                    mUsbDevice = null;
                default:
                    break;
            }
        }
    };


/*
    DIALOG BLUETOOTH AND USB

 */

    private void showBluetoothDeviceChooseDialog() {
        // The picked device is stored statically so that BluetoothHandler can display its name
        // when the driver reports a connection.
        BluetoothDeviceChooseDialog dialog = new BluetoothDeviceChooseDialog();
        dialog.setOnDeviceItemClickListener(device -> {
            Log.d(TAG, "device.getBluetoothClass() = " + device.getBluetoothClass());
            bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(bluetoothDevice);
        });
        // Shown on the activity's fragment manager, while the USB dialog uses this fragment's
        // manager.
        dialog.show(getActivity().getFragmentManager(), null);
    }

    private void showUSBDeviceChooseDialog() {
        // The receiver is registered only while the flag is false, which keeps one registration
        // per cleared flag.
        if (!mUsbRegistered) {
            registerUsbReceiver();
            mUsbRegistered = true;
        }
        UsbDeviceChooseDialog dialog = new UsbDeviceChooseDialog();
        dialog.setOnItemClickListener((parent, view, position, id) -> {
            // The pick takes priority over the id table, because connect() searches the table only
            // while mUsbDevice is null.
            mUsbDevice = (UsbDevice) parent.getAdapter().getItem(position);
            txtPrinter.setText(String.format("%04X:%04X", mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
            dialog.dismiss();

            // connect() runs only while the dialog still reports itself as added after dismiss was
            // requested.
            if(dialog.isAdded()) {
                connect();
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void registerUsbReceiver() {
        // Listens for the controller's permission action and for device attach and detach
        // broadcasts.
        if (usbIntentFilter == null) {
            usbIntentFilter = new IntentFilter();
            Log.e(TAG, "usbIntentFilter :  " + usbIntentFilter);
            usbIntentFilter.addAction(UsbController.ACTION_USB_PERMISSION);
            usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
            usbIntentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        }
        // Registers the receiver of the current usbCtrl, so a controller must exist before this
        // runs; choosing USB or onStart in USB mode creates one.
        getActivity().registerReceiver(usbCtrl.mUsbReceiver, usbIntentFilter);
        mUsbRegistered = true;
    }


    private BluetoothGattCallback mGattCallback;

    /**
     * USB mode closes the controller if the flag is set. Bluetooth mode stops the driver only when
     * it has no connection, then clears the USB flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        switch (currentMode) {
            case USB_MODE:
                disconnect();
                super.onDestroy();
                break;
            case BLUETOOTH_MODE:
                try {
                    // A live Bluetooth connection is left running, and the next instance's onStart
                    // shows it as connected again.
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        BLUETOOTH_PRINTER.stop();
                    }
                } catch (NullPointerException ex) {
                    Toast.makeText(getActivity(), "Error to Stop Bluetooth", Toast.LENGTH_SHORT).show();
                    super.onDestroy();
                }
                mUsbRegistered = false;
                super.onDestroy();
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors onDestroy: USB mode closes the controller, and Bluetooth mode stops only an
     * unconnected driver.
     */
    @Override
    public void onStop() {
        super.onStop();
        switch (currentMode) {
            case USB_MODE:
                disconnect();
                break;
            case BLUETOOTH_MODE:
                try {
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        BLUETOOTH_PRINTER.stop();
                    }
                } catch (NullPointerException ex) {
                    Toast.makeText(getActivity(), "Error to Stop Bluetooth", Toast.LENGTH_SHORT).show();
                    super.onDestroy();
                }
                mUsbRegistered = false;
                break;
        }
    }

    // The Handler that gets information back from the HsBluetoothPrintDriver
    static class BluetoothHandler extends Handler {
        /**
         * The weak reference lets the fragment be collected; once it is gone, later messages are
         * dropped without touching any view.
         */
        private final WeakReference<ConnectFragment> myWeakReference;

        BluetoothHandler(ConnectFragment fragment) {
            this.myWeakReference = new WeakReference<>(fragment);
        }

        /**
         * Reads "flag" from the message bundle. 32 carries a "state" value: 17 shows the connected
         * look, 34 shows connecting, and 16 resets the labels and buttons. 33 shows the failure
         * look, and 34 also shows connecting. Views are reached through the static fields; the
         * fragment reference only decides whether to act.
         */
        @Override
        public void handleMessage(Message msg) {
            ConnectFragment connectFragment = this.myWeakReference.get();
            if (connectFragment != null) {
                super.handleMessage(msg);
                Bundle b = msg.getData();
                // A bundle without "flag" yields 0, which matches no case, so the message is
                // ignored.
                switch (b.getInt("flag")) {
                    case 32:
                        int state = b.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        // Update the connection status TextView
                        switch (state) {
                            case 17:
                                txtPrinterStatus.setText(R.string.title_connected_to);
                                // bluetoothDevice was stored by the chooser or onActivityResult
                                // before connect was called.
                                txtPrinterStatus.append(bluetoothDevice.getName());
                                txtPrinter.setText(bluetoothDevice.getName());
                                mBtnUnConnect.setEnabled(true);
                                mBtnPrint.setVisibility(View.VISIBLE);
                                Toast.makeText(CONTEXT, "Connection successful.", Toast.LENGTH_SHORT).show();
                                mBtnripple.setBackgroundResource(R.drawable.curve_blue);
                                mImgPosPrinter.setColorFilter(null);
                                break;
                            case 34:
                                txtPrinterStatus.setText(R.string.title_connecting);
                                break;
                            case 16:
                                txtPrinterStatus.setText(R.string.no_printer_connected);
                                txtPrinter.setText(R.string.select_bluetooth_device);
                                mBtnUnConnect.setEnabled(false);
                                mBtnPrint.setVisibility(View.INVISIBLE);
                                break;
                        }
                        break;
                    case 33:
                        Toast.makeText(CONTEXT, "Connection failed.", Toast.LENGTH_SHORT).show();
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                        mBtnUnConnect.setEnabled(false);
                        mBtnPrint.setVisibility(View.INVISIBLE);
                        break;
                    case 34:
                        txtPrinterStatus.setText(R.string.title_connecting);
                        break;

                }
            }
        }
    }


    /**
     * Inner class, so each instance keeps a reference to the fragment that created it in onResume.
     */
    private class PrintFinishHandler extends Handler{ //printfinish handler class

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            int flag = b.getInt("flag");
            if(flag == PRINTFINISHHANDLER_FLAG){
                // Only the low byte counts: a state of 0x180 masks to 0x80, which is 128 and marks
                // the print finished; a missing state gives 0 and marks it unfinished.
                int inquiry_status = b.getInt("state", 0) & 0xff ;

                Log.d("inquiry_status------", inquiry_status +"");

                if(inquiry_status == 128){
                    isPrintFinish=true;
                }else{
                    isPrintFinish=false;
                }
            }

        }
    }

    /**
     * Load Image in backgroud with library glide
     */
    private void loadImage (){

        // The image URL is read from the "shareTittle" preferences, with an empty string when none
        // is stored.
        SharedPreferences prefs =
                getActivity().getSharedPreferences("shareTittle", Context.MODE_PRIVATE);
        String url = prefs.getString("url", "");

        Log.e(TAG, "url :  " +url);
        // A stored URL of one character or none is ignored, and the default printer image is kept.
        // Without a Bluetooth adapter onCreateView bound no image view to load into.
        if (url.length() > 1 && mBluetoothAdapter != null) {
            // The background is cleared so that only the loaded image shows in the view.
            mImgPosPrinter.setBackground(null);
            // Glide.with(this) ties the request to this fragment's lifecycle.
            Glide.with(this).load(url).into(mImgPosPrinter);
        }
    }

    /** Called when the activity has become visible. */
    @Override
    public void onResume() {
        // Runs after onStart, so the image is loaded again here, and a fresh print-finish handler
        // is created for the next initializeBluetoothDevice call.
        super.onResume();

        loadImage();

        printFinishHandler = new PrintFinishHandler();

    }


    /**
     * Morph Button to display feedback properly
     **/
    private int mMorphCounter1 = 1; //initial state: send to print

    /**
     * Counter 1 is the resting state: a click sets it to 0 and runs the progress animation.
     * Counter 0 sends a click back to 1 and the square shape; simulateProgress1 also restores 1
     * when it finishes.
     */
    private void onMorphButton1Clicked(LinearProgressButton btnMorph) {
        if (mMorphCounter1 == 0) {
            mMorphCounter1++;
            morphToSquare(btnMorph, integer());
        } else if (mMorphCounter1 == 1) {
            mMorphCounter1 = 0;
            simulateProgress1(btnMorph);
        }
    }

    /**
     * The button animation runs on every click, whether or not a print is sent. USB mode prints at
     * once. Bluetooth mode prints only while the driver reports a connection, and a missing driver
     * becomes a toast through the NullPointerException catch.
     */
    private final View.OnClickListener mBtnPrintOnClickListener = (v) -> {
        onMorphButton1Clicked(mBtnPrint);
        switch (currentMode) {
            case USB_MODE:
                TestPrint.testPrint(getActivity());
                break;
            case BLUETOOTH_MODE:
                try {
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        Toast.makeText(getActivity(), "Bluetooth is not available", Toast.LENGTH_SHORT).show();
                    } else {
                        TestPrint.testPrint(getActivity());
                    }
                } catch (NullPointerException ex) {
                    Toast.makeText(getActivity(), "Error to find Bluetooth", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    };

    /**
     * Corner radius, size, colors and the test-page label define the resting button; duration 0
     * applies it at once.
     */
    private void morphToSquare(final MorphingButton btnMorph, int duration) {
        MorphingButton.Params square = MorphingButton.Params.create()
                .duration(duration)
                .cornerRadius(dimen(R.dimen.mb_corner_radius_2))
                .width(dimen(R.dimen.mb_width_200))
                .height(dimen(R.dimen.mb_height_56))
                .color(color(R.color.colorBlue))
                .colorPressed(color(R.color.colorAccent))
                .text(getString(R.string.print_testpage));
        btnMorph.morph(square);
    }

    /**
     * Width, height and corner radius all use the 56 height dimension, so the button becomes a
     * green circle with a done icon.
     */
    private void morphToSuccess(final MorphingButton btnMorph) {
        MorphingButton.Params circle = MorphingButton.Params.create()
                .duration(integer())
                .cornerRadius(dimen(R.dimen.mb_height_56))
                .width(dimen(R.dimen.mb_height_56))
                .height(dimen(R.dimen.mb_height_56))
                .color(color(R.color.mb_green))
                .colorPressed(color(R.color.mb_green_dark))
                .icon(R.drawable.ic_done);
        btnMorph.morph(circle);
    }

    /**
     * Shrinks the button into a thin progress bar, with touch blocked, and lets ProgressGenerator
     * fill it; the print job is not passed to the generator. On completion it shows the success
     * circle. After 1000 ms it unblocks touch, resets the counter to 1 and morphs back over 500
     * ms.
     */
    private void simulateProgress1(final LinearProgressButton button) {
        int progressColor = color(R.color.mb_purple);
        int color = color(R.color.mb_gray);
        int cornerRadius = dimen(R.dimen.mb_corner_radius_4);
        int width = dimen(R.dimen.mb_width_200);
        int height = dimen(R.dimen.mb_height_8);
        int duration = integer();
        ProgressGenerator progressGenerator = new ProgressGenerator(() -> {
            morphToSuccess(button);
            new Handler().postDelayed(() -> {
                button.unblockTouch();
                mMorphCounter1 = 1;
                morphToSquare(button, 500);
            }, 1000);
        });
        button.blockTouch();
        button.morphToProgress(color, progressColor, cornerRadius, width, height, duration);
        progressGenerator.start(button);
    }

    /**
     * The float dimension is truncated toward zero, so 56.75 pixels becomes 56.
     */
    private int dimen(@DimenRes int resId) {
        return (int) getResources().getDimension(resId);
    }

    private int color(@ColorRes int resId) {
        return getResources().getColor(resId);
    }

    /**
     * One shared duration from resources is used by the success, progress and toggle-back morphs.
     */
    private int integer() {
        return getResources().getInteger(R.integer.mb_animation);
    }


    /**
     * Looks up a public no-argument "refresh" method by reflection and invokes it on the given
     * client. getMethod throws rather than returning null when the method is absent, and that
     * exception, or a null client, ends in the catch and is only logged.
     */
    private void refreshDeviceCache(BluetoothGatt gatt){
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh", new Class[0]);
            if (localMethod != null) {
                localMethod.invoke(localBluetoothGatt, new Object[0]);
                return;
            }
        }
        catch (Exception localException) {
            Log.e(TAG,"An exception occured while refreshing device");
        }
    }
}
