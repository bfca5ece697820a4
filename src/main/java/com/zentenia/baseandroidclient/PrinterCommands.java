package com.zentenia.baseandroidclient;

/**
 * ESC/POS commands for the Bluetooth receipt printer.
 */
public class PrinterCommands {
	public static final byte[] ESC_ALIGN_LEFT = new byte[] { 0x1B, 'a', 0x00 };
	public static final byte[] ESC_ALIGN_CENTER = new byte[] { 0x1B, 'a', 0x01 };
	public static final byte[] ESC_ALIGN_RIGHT = new byte[] { 0x1B, 'a', 0x02 };
	public static final byte[] FEED_LINE = new byte[] { 10 };
	public static final byte[] ESC_FONT_COLOR_DEFAULT = new byte[] { 0x1B, 'r', 0x00 };
	public static final byte[] FS_FONT_ALIGN = new byte[] { 0x1C, 0x21, 1, 0x1B, 0x21, 1 };
	public static final byte[] ESC_CANCEL_BOLD = new byte[] { 0x1B, 0x45, 0 };
}
