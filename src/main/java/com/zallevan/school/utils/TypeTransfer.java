/*
 * Turns raw job codes, timestamps, dates and distances into display strings, using fixed mappings
 * or app string resources. Each method stands alone, and unknown codes or null dates give a
 * fallback or empty string.
 */
package com.zallevan.school.utils;

import android.content.Context;

import com.android.pc.util.Handler_Time;
import com.zallevan.school.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TypeTransfer {

	/**
	 * 工作的结算方式
	 * @param type		day：日结	week：周结	month：月结
	 */
	public static String getJobSettlement (String type) {
		String str;
		// A null or unknown type gets the other-settlement text, because the literal is the
		// receiver of equals.
		if ("day".equals (type)) {
			str = "日结";
		} else if ("week".equals (type)) {
			str = "周结";
		} else if ("month".equals (type)) {
			str = "月结";
		} else {
			str = "其他结算方式";
		}

		return str;
	}

	/**
	 * 工作的工资单位
	 * @param type		hour：元/小时	day：元/日	week：元/周	month：元/月
	 */
	public static String getJobSettlementUnit (String type) {
		String str = "";
		// Null is replaced by "" because a switch on a null String throws; unknown units, null
		// included, return "".
		switch (type == null ? "" : type) {
			case "hour":
				str = "元/小时";
				break;
			case "day":
				str = "元/日";
				break;
			case "week":
				str = "元/周";
				break;
			case "month":
				str = "元/月";
				break;
		}
		return str;
	}

	/**
	 * 计算经历时间，转换为文字
	 */
	public static String getTime (Context context, long time) {
		String str;
		// This gives the seconds elapsed since time. Integer division truncates each band, so 7199
		// s shows 1 hour and 2591999 s shows 29 days, and a future time gives a negative value and
		// the moment text.
		time = (System.currentTimeMillis() - time) / 1000;
		if (time <= 60) {
			str = context.getString (R.string.time_moment);
		} else if (time > 60 && time <= 3600) {
			str = context.getString (R.string.time_minute, time / 60);
		} else if (time > 3600 && time <= 86400) {
			str = context.getString (R.string.time_hour, time / 3600);
		} else if (time > 86400 && time <= 2592000) {
			str = context.getString (R.string.time_day, time / 86400);
		} else if (time > 2592000) {
			str = context.getString (R.string.time_month, time / 2592000);
		} else {
			str = context.getString (R.string.time_moment);
		}
		return str;
	}

	/**
	 * 日期范围 生成格式：月.日~月.日
	 */
	public static String getDate (Date start, Date end) {

		String str = "";
		if (start == null || end == null) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		// One Handler_Time instance is read for start and then moved to end with set, so the month
		// and day reads must stay in this order.
		Handler_Time time = Handler_Time.getInstance (start.getTime());
		sb.append (time.getMonth()).append (".").append (time.getDay());
		sb.append ("~");
		time.set (end.getTime());
		sb.append (time.getMonth()).append (".").append (time.getDay());
		return sb.toString();

	}

	/**
	 * 日期范围 生成格式：yyyy-MM-dd至yyyy-MM-dd
	 */
	public static String getFullDateRange (Date start, Date end) {
		String str = "";
		if (start == null || end == null) {
			return str;
		}
		// A new SimpleDateFormat is made on each call because that class keeps mutable state and
		// is not thread-safe. The pattern is fixed, and Locale.getDefault() affects only how its
		// fields are written.
		DateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd", Locale.getDefault());
		return sdf.format (start) + "至" + sdf.format (end);
	}

	/**
	 * 日期 生成格式：yyyy-MM-dd
	 */
	public static String getDate (Date date) {
		String str = "";
		if (date == null) {
			return str;
		}
		DateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd", Locale.getDefault());
		return sdf.format (date);
	}

	/**
	 * 日期 生成格式：yyyy-MM-dd
	 */
	public static String getDate (long date) {
		// A Date is always created here, so a long input never produces the empty string.
		return getDate (new Date (date));
	}

	/**
	 * 距离转换
	 */
	public static String getDistance (Context context, long distance) {

		// Below 1000 the raw value goes to distance_short; otherwise it is divided by 1000.0, so
		// 1500 passes 1.5 to distance.
		if (distance < 1000) {
			return context.getString (R.string.distance_short, distance);
		} else {
			return context.getString (R.string.distance, (float) (distance / 1000.0));
		}
	}

}
