package com.nordetia.printstruk.command;

/**
 * ESC/POS commands that are built from their arguments.
 */
public class PrinterCommand {

    /**
     * GS ! n with the width and height magnification (0 = normal, up to 7 = eight times) packed
     * into the high and low nibble.
     */
    public static byte[] POS_Set_FontSize(int nWidthTimes, int nHeightTimes) {
        // (1, 1) gives 0x11, double width and height. 8 is masked to 0, which is normal size.
        byte size = (byte) (((nWidthTimes & 0x07) << 4) | (nHeightTimes & 0x07));
        return new byte[]{0x1D, 0x21, size};
    }
}
