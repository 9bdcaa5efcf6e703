/*
 * Static helpers that convert between millisecond timestamps, Date objects and strings. They use
 * either the device's locale date format, obtained through a Context, or explicit SimpleDateFormat
 * patterns such as SHORT_PATTERN_FORMAT. Each call builds its own Calendar or formatter, so the
 * methods share no state apart from the pattern constant. When a string can't be parsed, the error
 * is logged through LogWriter and null is returned instead of an exception being thrown.
 */
package net.calretor.framework.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.calretor.framework.io.LogWriter;

/**
 * Dateクラスを操作するユーティリティ
 */
public class DateUtil {

	public static final String SHORT_PATTERN_FORMAT = "yyyy-MM-dd";

	/**
	 * StringをDateに変換
	 * @param context
	 * @param stringDate
	 * @return Date obj
	 */
	public static Date ConvertToDate(Context context, String stringDate){
		Date result = null;
		// stringDate must not be null; an empty string skips parsing and returns null.
		if(stringDate.length()>0){
			try
			{
			    // The user's short date format from the device settings is used, so the same text
			    // can parse differently under other settings.
			    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
				result = dateFormat.parse(stringDate);
			}catch(ParseException pe){
				LogWriter.error(pe);
			}
		}
		return result;
	}

	/**
	 * Longの日付をStringに変換
	 * @param datelong  日付
	 * @return 日付
	 */
	public static String ConvertLongToDateString(long dateLong){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateLong);
		return calendar.getTime().toLocaleString();
	}

	/**
	 * Longの日付をDateに変換
	 * @param datelong  日付
	 * @return 日付
	 */
	public static Date ConvertLongToDate(long dateLong){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateLong);
		return calendar.getTime();
	}
	/**
	 * システム日付を取得(短い形式)：「YYYY-MM-DD」
	 * @return システム日付
	 */
	public static String ToDateShorFormat(){
		Calendar calendar = Calendar.getInstance();
		// SimpleDateFormat formats here in the default locale and time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(SHORT_PATTERN_FORMAT);
		return sdf.format(calendar.getTime());
	}
	
	/**
	 * 日付を取得(短い形式)：「YYYY-MM-DD」
	 * @return 日付
	 */
	public static String ToDateShorFormat(Date time){
		SimpleDateFormat sdf = new SimpleDateFormat(SHORT_PATTERN_FORMAT);
		return sdf.format(time.getTime());
	}

	/**
	 * システム日付を取得(短い形式)：「YYYY-MM-DD HH:mm:ss」
	 * @return システム日付
	 */
	public static String ToDateTimeShorFormat(){
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(calendar.getTime());
	}

	/**
	 * システム日付を取得(長い形式)：「YYYY-MM-DD[Tue]」
	 * @return システム日付
	 */
	public static String ToDateLongFormat(){
		Calendar cal = Calendar.getInstance();
		// The weekday is read from a second Calendar taken at this moment; %1$ta inserts the
		// abbreviated day name in the default locale, giving text such as "...[Tue]".
		return String.format(ToDateShorFormat() + "[%1$ta]", cal);
	}

	/**
	 * システム日付を取得(長い形式)：「YYYY-MM-DD[Tuesday]」
	 * @return システム日付
	 */
	public static String ToDateLongFormatFullWeek(){
		Calendar cal = Calendar.getInstance();
		// %1$tA inserts the full weekday name, such as "...[Tuesday]".
		return String.format(ToDateShorFormat() + "[%1$tA]", cal);
	}

	/**
	 * システム日時を取得(日付は短い形式、時刻は中間の形式)
	 * @return システム日時
	 */
	public static String ToDateTimeVeryShorFormat(){
		Date date = new Date();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		return df.format(date);
	}

	/**
	 * DateをStringに変換
	 * @param context
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return Stringの日付
	 */
	public static String ConvertToString(Context context, int year, int monthOfYear, int dayOfMonth){
    	DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
    	dateFormat.setTimeZone(TimeZone.getDefault());
    	//バグ対策
    	int yearValue = year;
    	// The Date(year, month, day) constructor counts years from 1900 and months from 0, so a
    	// year of 2010 becomes 110. Years of 1900 or less are passed through unchanged, and
    	// monthOfYear must already be 0-based.
    	if(yearValue > 1900){
    		yearValue -= 1900;
    	}
    	Date dt = new Date(yearValue,  monthOfYear, dayOfMonth);
    	return dateFormat.format(dt);
	}

	/**
	 * Longの日付を指定した形式の文字列に変換
	 * @param time 日付
	 * @param dtFormat 日付形式
	 * @return String
	 */
	public static String ConvertToDateString(long time, String dtFormat){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		SimpleDateFormat sdf = new SimpleDateFormat(dtFormat);
		return sdf.format(calendar.getTime());
	}

	/**
	 * StringをDateに変換
	 * @param value 日付文字列
	 * @param dtFormat 日付形式
	 * @return Date
	 */
	public static Date ConvertToDate(String value, String dtFormat){
		Date date = null;
		try{
			SimpleDateFormat format = new SimpleDateFormat(dtFormat);
			// An unparseable value is logged and null is returned; SimpleDateFormat is lenient by
			// default, so out-of-range fields can roll over instead of failing.
			date = format.parse(value);
		}catch (ParseException e) {
			LogWriter.error(e);
		}
		return date;
	}

	/**
	 * 現在時刻に指定時間を加え、分と秒を0にした時刻を取得する
	 * @param hour 加算する時間
	 * @return ミリ秒
	 */
	public static long getDayFirstSec(int hour){
		Calendar c = Calendar.getInstance();
		// The given hours are added to now, and the result is cut back to the top of that hour.
		// For example, 10:25 with hour 2 gives 12:00:00, and the current milliseconds are kept.
		c.add(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTime().getTime();
	}
	public static long getDayLastSec(int hour){
		Calendar c = Calendar.getInstance();
		// The result is the top of the next hour, so 10:25 gives 11:00:00, with the milliseconds
		// left as they are.
		c.add(Calendar.HOUR, 1);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return c.getTime().getTime();
	}

	public static String getDefaultDatePtn(Context context){
		final int formatFlag = DateFormat.LONG;
		Locale loc_def = context.getResources().getConfiguration().locale;
		DateFormat dateFormat = DateFormat.getDateInstance(formatFlag, loc_def);
		// The cast relies on the locale's LONG DateFormat being a SimpleDateFormat; toPattern then
		// returns its pattern for the Context's configured locale.
		return ((SimpleDateFormat)dateFormat).toPattern();
	}
	public static String getDefaultTimePtn(Context context){
		return "HH:mm:ss";
	}
	public static String getDateFromPtn(String ptn){
		String s;
		try {
			Date dt = new Date();
			SimpleDateFormat format = new SimpleDateFormat(ptn);
			s = format.format(dt);
		} catch (Exception ex) {
			ex.printStackTrace();
			s = ptn;
		}
		return s;
	}
}
