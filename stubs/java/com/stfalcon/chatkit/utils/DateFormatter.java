// Stand-in for ChatKit's DateFormatter: a date written after one of its templates.
package com.stfalcon.chatkit.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
	public static String format(Date date, Template template) {
		return date == null ? "" : new SimpleDateFormat(template.pattern, Locale.getDefault()).format(date);
	}

	public enum Template {
		TIME("HH:mm");

		private final String pattern;

		Template(String pattern) {
			this.pattern = pattern;
		}
	}
}
