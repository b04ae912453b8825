/*
 * Stand-in for the HS thermal printer SDK's Bluetooth driver (driver.HsBluetoothPrintDriver), which
 * no package registry serves. A small working driver: it connects to the chosen BluetoothDevice
 * over an RFCOMM socket (serial port profile), reports its state to the Handler in the Bundle ints
 * the app reads, and writes the ESC/POS bytes of each print call to the socket.
 */
package driver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class HsBluetoothPrintDriver {
    private static final String TAG = "HsBluetoothPrintDriver";
    // Well-known serial port profile UUID that Bluetooth thermal printers listen on
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Bundle "flag" values: a state change (with "state"), and a failed connection
    private static final int FLAG_STATE_CHANGE = 32;
    private static final int FLAG_FAIL_CONNECT = 33;
    // Bundle "state" values
    private static final int STATE_NONE = 16;
    private static final int STATE_CONNECTED = 17;
    private static final int STATE_CONNECTING = 34;

    private static final byte ESC = 0x1B;
    private static final byte FS = 0x1C;
    private static final byte GS = 0x1D;

    private static HsBluetoothPrintDriver instance;

    private Handler mHandler;
    private int mState = STATE_NONE;
    private BluetoothSocket mSocket;
    private OutputStream mOut;

    // Where the printer's reply to a status inquiry goes
    private int mInquiryFlag;
    private Handler mInquiryHandler;

    public static synchronized HsBluetoothPrintDriver getInstance() {
        if (instance == null) {
            instance = new HsBluetoothPrintDriver();
        }
        return instance;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Hands the printer's status replies to the handler as int "flag" (the given flag) and int
     * "state" (the status byte); when connected, asks the printer for its status (DLE EOT 1).
     */
    public void StatusInquiryFinish(int flag, Handler handler) {
        mInquiryFlag = flag;
        mInquiryHandler = handler;
        if (mState == STATE_CONNECTED) {
            write(new byte[]{0x10, 0x04, 0x01});
        }
    }

    /** Drops any connection or attempt, so that connect() starts from a clean state. */
    public synchronized void start() {
        closeSocket();
        setState(STATE_NONE);
    }

    public synchronized void connect(final BluetoothDevice device) {
        closeSocket();
        setState(STATE_CONNECTING);
        // Connecting blocks for seconds on a real device, so it runs off the UI thread
        new Thread(() -> {
            BluetoothSocket socket;
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                connectionFailed();
                return;
            }
            connected(socket);
        }, "HsBluetoothConnect").start();
    }

    public synchronized void stop() {
        closeSocket();
        setState(STATE_NONE);
    }

    public boolean IsNoConnection() {
        return mState != STATE_CONNECTED;
    }

    // ESC/POS commands

    /** ESC @: initialise the printer. */
    public void Begin() {
        write(new byte[]{ESC, 0x40});
    }

    /** ESC 2 and ESC ! 0: default line spacing and the normal print mode. */
    public void SetDefaultSetting() {
        write(new byte[]{ESC, 0x32, ESC, 0x21, 0x00});
    }

    /** ESC ! n: print mode (font, bold, double height/width, underline bits). */
    public void SetCharacterPrintMode(byte mode) {
        write(new byte[]{ESC, 0x21, mode});
    }

    /** ESC - n: underline, 0 off, 1 or 2 dots. */
    public void SetUnderline(byte underline) {
        write(new byte[]{ESC, 0x2D, underline});
    }

    /** FS &: Chinese (double-byte) character mode. */
    public void SelChineseCodepage() {
        write(new byte[]{FS, 0x26});
    }

    /** FS ! n: print mode of Chinese characters. */
    public void SetChineseCharacterMode(byte mode) {
        write(new byte[]{FS, 0x21, mode});
    }

    /** ESC a n: alignment, 0 left, 1 centre, 2 right. */
    public void SetAlignMode(byte align) {
        write(new byte[]{ESC, 0x61, align});
    }

    /** GS ! n: character size, high nibble width, low nibble height. */
    public void SetFontEnlarge(byte size) {
        write(new byte[]{GS, 0x21, size});
    }

    /** ESC 3 n: line spacing of n dots. */
    public void SetLineSpacing(byte spacing) {
        write(new byte[]{ESC, 0x33, spacing});
    }

    /** ESC E n: bold, 0 off, 1 on. */
    public void SetBold(byte bold) {
        write(new byte[]{ESC, 0x45, bold});
    }

    public void BT_Write(String text) {
        // Thermal printers take single/double-byte code pages, not UTF-8
        write(text.getBytes(Charset.forName("GBK")));
    }

    public void LF() {
        write(new byte[]{0x0A});
    }

    public void CR() {
        write(new byte[]{0x0D});
    }

    /** GS V 1: partial cut. */
    public void CutPaper() {
        write(new byte[]{GS, 0x56, 0x01});
    }

    private void write(byte[] data) {
        OutputStream out;
        synchronized (this) {
            if (mState != STATE_CONNECTED || data.length == 0) {
                return;
            }
            out = mOut;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed, connection lost", e);
            stop();
        }
    }

    private synchronized void connected(BluetoothSocket socket) {
        if (mState != STATE_CONNECTING) {
            // stop() or start() came while connecting
            closeQuietly(socket);
            return;
        }
        try {
            mSocket = socket;
            mOut = socket.getOutputStream();
            startReader(socket.getInputStream());
        } catch (IOException e) {
            Log.e(TAG, "no socket streams", e);
            closeSocket();
            sendFlag(FLAG_FAIL_CONNECT);
            setState(STATE_NONE);
            return;
        }
        setState(STATE_CONNECTED);
    }

    private synchronized void connectionFailed() {
        if (mState != STATE_CONNECTING) {
            return;
        }
        sendFlag(FLAG_FAIL_CONNECT);
        setState(STATE_NONE);
    }

    /** Forwards each status byte the printer sends back to the inquiry handler. */
    private void startReader(final InputStream in) {
        Thread reader = new Thread(() -> {
            try {
                int b;
                while ((b = in.read()) != -1) {
                    Handler handler = mInquiryHandler;
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        Bundle data = new Bundle();
                        data.putInt("flag", mInquiryFlag);
                        data.putInt("state", b);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    }
                }
            } catch (IOException e) {
                // The socket was closed
            }
        }, "HsBluetoothRead");
        // A closed socket ends the read on a device; the thread must not keep a process alive
        reader.setDaemon(true);
        reader.start();
    }

    private void closeSocket() {
        if (mSocket != null) {
            closeQuietly(mSocket);
            mSocket = null;
        }
        mOut = null;
    }

    private static void closeQuietly(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }

    /** Reports only a change, so stopping an idle driver tells the app nothing. */
    private void setState(int state) {
        if (state == mState) {
            return;
        }
        mState = state;
        Bundle data = new Bundle();
        data.putInt("flag", FLAG_STATE_CHANGE);
        data.putInt("state", state);
        send(data);
    }

    private void sendFlag(int flag) {
        Bundle data = new Bundle();
        data.putInt("flag", flag);
        send(data);
    }

    private void send(Bundle data) {
        if (mHandler == null) {
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.setData(data);
        mHandler.sendMessage(msg);
    }
}
