/*
 * Turns past millisecond timestamps into short Chinese relative-time labels for general lists,
 * chat messages and last-login display. Each method subtracts the timestamp from the current
 * clock, compares the gap against the shared unit constants from largest to smallest and divides
 * by the first one exceeded. Old times fall back to a date pattern or an empty string.
 */
package com.bridevo.base.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	public static final long TIME_ONE_SECOND	=  1 * 1000;
	public static final long TIME_ONE_MINUTE 	=  60 * TIME_ONE_SECOND;
	public static final long TIME_ONE_HOUR		=  60 * TIME_ONE_MINUTE;
	public static final long TIME_ONE_DAY		=  24 * TIME_ONE_HOUR;
	public static final long TIME_ONE_WEEK		=  7 * TIME_ONE_DAY;
	/**
	 * Month-day pattern used once a gap exceeds a day; the year is not shown.
	 */
	private static DateFormat format = new SimpleDateFormat("MM月dd日", Locale.getDefault());
	private static DateFormat chatFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

	/**
	 * 得到描述性时间
	 * @param beforeTime
	 * @return
	 */
	public static String getDescTime(long beforeTime) {
		long nowTime = System.currentTimeMillis();
		// A future timestamp gives a negative gap and falls through to "刚刚".
		long duration = nowTime - beforeTime;
		if (duration > TIME_ONE_DAY) { // 1天
			return format.format(new Date(beforeTime));
		} else if (duration > TIME_ONE_HOUR) { // 1小时
			// Integer division truncates, so a gap of 150 minutes shows "2小时前".
			return duration / TIME_ONE_HOUR  + "小时前";
		} else if (duration > TIME_ONE_MINUTE) { // 一分钟
			return duration / TIME_ONE_MINUTE + "分钟前";
		} else {
			return "刚刚";
		}
	}

	/**
	 * 得到聊天消息显示时间
	 * @param beforeTime
	 * @return
	 */
	public static String getChatTime(long beforeTime) {
		long nowTime = System.currentTimeMillis();
		// Adds five seconds before comparing, so a message 56 seconds old counts as 61 seconds and
		// shows "1分钟前".
		long duration = nowTime - beforeTime + 5 * 1000;
		if (duration > TIME_ONE_DAY) { // 1天
			// Unlike getDescTime, the chat label past a day also shows hour and minute.
			return chatFormat.format(new Date(beforeTime));
		} else if (duration > TIME_ONE_HOUR) { // 1小时
			return duration / TIME_ONE_HOUR  + "小时前";
		} else if (duration > TIME_ONE_MINUTE) { // 一分钟
			return duration / TIME_ONE_MINUTE + "分钟前";
		} else {
			return "刚刚";
		}
	}

	/*用户登录时间*/
	public static String getLoginTime(long beforeTime){
		long nowTime = System.currentTimeMillis();
		long duration = nowTime - beforeTime;
		// Gaps over a week return an empty string, so callers get no label instead of a date.
		if(duration>TIME_ONE_WEEK){
			return "";
		}else if(duration>TIME_ONE_DAY){
			// A gap of three and a half days truncates to "3天前".
			return duration / TIME_ONE_DAY + "天前";
		}else if(duration>TIME_ONE_HOUR){
			return duration / TIME_ONE_HOUR + "小时前";
		}else if(duration>TIME_ONE_MINUTE){
			return duration  / TIME_ONE_MINUTE + "分钟前";
		}else{
			return "刚刚";
		}
	}
}
