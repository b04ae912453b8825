/*
 * Prints a fixed sample prepaid-token receipt to the printer connection selected by
 * ConnectFragment.currentMode. Most of the text comes from string resources read through the given
 * Context. The Bluetooth branch drives the BLUETOOTH_PRINTER object call by call. The USB branch
 * streams raw command byte arrays and strings through ConnectFragment's static send methods. Both
 * branches read static state on ConnectFragment, and the USB branch also mutates shared static
 * arrays in Command, so those arrays keep their last values after the call returns. Each
 * formatting command is sent before the text it should affect, so reordering lines changes the
 * printout.
 */
package com.nordetia.printstruk;

import android.content.Context;

import com.nordetia.printstruk.command.Command;
import com.nordetia.printstruk.command.PrinterCommand;
import com.nordetia.printstruk.fragment.ConnectFragment;

public class TestPrint {
    /**
     * Returns without printing or reporting anything when the selected link is not ready or the
     * mode matches neither constant, so callers get no signal that nothing was sent.
     */
    public static void testPrint(Context context) {
        // 1 = Bluetooth, 2 = USB
        switch (ConnectFragment.currentMode){
            case ConnectFragment.BLUETOOTH_MODE:
                // The Bluetooth branch stops before Begin when IsNoConnection reports no link, so
                // no partial receipt is sent.
                if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
                    break;
                }
                // Begin comes first, then defaults are restored and character, underline,
                // code-page and character modes are set explicitly, so formatting left over from
                // an earlier print is overridden before any text goes out.
                ConnectFragment.BLUETOOTH_PRINTER.Begin();
                ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
                ConnectFragment.BLUETOOTH_PRINTER.SetCharacterPrintMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.SetUnderline((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.SelChineseCodepage();
                ConnectFragment.BLUETOOTH_PRINTER.SetChineseCharacterMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                // Alignment 1 is used for the header block and 0 for the token label below it, and
                // each alignment change is followed by LF before the next text.
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                // Each BT_Write here is followed by CR, which ends that text line.
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getString(R.string.nama_conter));//Nama conter
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.struk_bukti_pembelian));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.pln_prabayar));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.token));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                // Font enlargement is switched on only around the token value line and reset to 0
                // straight after, so the footer prints at normal size.
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write("");
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();

                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.terima_kasih));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.rincian));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.www_pln_co_id));
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(context.getResources().getString(R.string.informasi));
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                // Three extra CR calls follow the footer before CutPaper, which is the last
                // printer call in this branch.
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.CR();

                ConnectFragment.BLUETOOTH_PRINTER.CutPaper();
                break;

            case ConnectFragment.USB_MODE:
                // Illegal connection when print.
                if (!ConnectFragment.mUsbRegistered) {
                    break;
                }

                //Cetak tulisan di tengah
                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(context.getString(R.string.nama_conter));
                //Cetak alamat conter
                ConnectFragment.SendDataString("Alamat Contoh 1");
                ConnectFragment.SendDataString("Kota Contoh");

                ConnectFragment.SendDataString(context.getResources().getString(R.string.print_line));

                //Cetak bukti pembayaran
                ConnectFragment.SendDataString(context.getResources().getString(R.string.struk_bukti_pembayaran));

                ConnectFragment.SendDataString(context.getResources().getString(R.string.pln_prabayar));

                ConnectFragment.SendDataString(context.getResources().getString(R.string.print_line));

                //Cetak informasi Idpel, Nama, Tarif daya dan kWh;
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                // Labels are padded with different runs of spaces so the colons line up in a
                // fixed-width font, and the text after each colon is printed exactly as written.
                ConnectFragment.SendDataString(context.getResources().getString(R.string.tanggal)+"     : tanggal");
                ConnectFragment.SendDataString(context.getResources().getString(R.string.idpel)+"       : resultId");
                ConnectFragment.SendDataString(context.getResources().getString(R.string.nama_pelanggan)+"        : resultNama");
                ConnectFragment.SendDataString(context.getResources().getString(R.string.tarif_daya)+"  : tarif");
                ConnectFragment.SendDataString(context.getResources().getString(R.string.jml_kwh)+"     : resultkwh");

                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);

                ConnectFragment.SendDataString(context.getResources().getString(R.string.print_line));

                //Cetak informasi;
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(context.getResources().getString(R.string.rp_token)+"          : rptoken");
                ConnectFragment.SendDataString(context.getResources().getString(R.string.admin_bank)+"        :  admin");
                // The 19-space prefix shifts the second rule to the right, so it sits under the
                // values above rather than under the labels.
                ConnectFragment.SendDataString("                   "+context.getResources().getString(R.string.print_line2));
                ConnectFragment.SendDataString(context.getResources().getString(R.string.rp_bayar)+"          : bayar");

                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(context.getResources().getString(R.string.print_line));

                //Cetak token
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(context.getResources().getString(R.string.token));
                // Font size is raised only for the token value line and returned to 0x00 right
                // after, and ESC_E is switched to 1 and back to 0 around the same line.
                ConnectFragment.SendDataByte(PrinterCommand.POS_Set_FontSize(0, 0x01));
                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                Command.ESC_E[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_E);
                ConnectFragment.SendDataString("");
                ConnectFragment.SendDataByte(PrinterCommand.POS_Set_FontSize(0, 0x00));
                Command.ESC_E[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_E);

                Command.ESC_Align[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_Align);

                // GS_ExclamationMark index 2 is zeroed and sent explicitly after the size reset,
                // and the same is done again at the end of the branch.
                Command.GS_ExclamationMark[2] = 0x00;
                ConnectFragment.SendDataByte(Command.GS_ExclamationMark);

                //Cetak pesan terima kasih
                ConnectFragment.SendDataString(context.getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(context.getResources().getString(R.string.terima_kasih));
                ConnectFragment.SendDataString(context.getResources().getString(R.string.rincian));
                ConnectFragment.SendDataString(context.getResources().getString(R.string.www_pln_co_id));
                // Only the informasi line is printed with ESC_E at 1; the three lines before it
                // stay at 0.
                Command.ESC_E[2] = 0x01;
                ConnectFragment.SendDataByte(Command.ESC_E);
                ConnectFragment.SendDataString(context.getResources().getString(R.string.informasi));
                Command.GS_ExclamationMark[2] = 0x00;
                ConnectFragment.SendDataByte(Command.GS_ExclamationMark);
                Command.ESC_E[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_E);

                // The USB branch has no paper-cut command and ends with a newline. It leaves
                // ESC_Align's index 2 at 0x01, which the next user of that array will see unless
                // it sets the byte itself.
                ConnectFragment.SendDataString("\n");

                break;

            default:
                break;
        }
    }
}
