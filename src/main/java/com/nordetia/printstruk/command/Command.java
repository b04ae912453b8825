package com.nordetia.printstruk.command;

/**
 * ESC/POS commands sent as they are. Index 2 of each array is the argument, which the callers
 * set just before sending, so each array is shared state and must not be reordered.
 */
public class Command {
    /** ESC a n: alignment, 0 left, 1 centre, 2 right. */
    public static byte[] ESC_Align = new byte[]{0x1B, 0x61, 0x00};
    /** ESC E n: emphasised (bold) print, 0 off, 1 on. */
    public static byte[] ESC_E = new byte[]{0x1B, 0x45, 0x00};
    /** GS ! n: character size, high nibble width, low nibble height; 0 is normal size. */
    public static byte[] GS_ExclamationMark = new byte[]{0x1D, 0x21, 0x00};
}
