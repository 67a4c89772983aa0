/*
 * Formats a byte count with binary units B, KB, MB or GB and two decimal places.
 */
package com.lantevik.plugin;

import java.text.DecimalFormat;

public final class SizeFormatter {
	public static String formatSize(long size) {
		// For example, 1536 falls in the KB branch: 1536 / 1024 = 1.5, printed as "1.50KB".
		DecimalFormat df = new DecimalFormat("#.00");
		if (size == 0)
			return "0B";
		if (size < 1024)
			return df.format((double) size) + "B";
		else if (size < 1048576)
			return df.format((double) size / 1024) + "KB";
		else if (size < 1073741824)
			return df.format((double) size / 1048576) + "MB";
		else
			return df.format((double) size / 1073741824) + "GB";
	}
}
