/*
 * Calendar helpers for Monday-start weeks and for reformatting "yyyy-MM-dd HH:mm:ss" strings. Week
 * numbers come from getWeekOfYear, which getMaxWeekNumOfYear reuses on the last second of a year.
 * The year-and-week methods step forward from January 1 and then snap to that week's Monday or
 * Sunday through the Date overloads.
 */
package com.calrefen.ci101.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtil {
	//获取所在周是一年的多少周
	public static int getWeekOfYear(Date date){  
	    Calendar calendar = new GregorianCalendar();  
	    calendar.setFirstDayOfWeek(Calendar.MONDAY);//设置每星期的第一天为星期一  
	    // Requiring 7 days makes week 1 the first full Monday-to-Sunday week; days before the
	    // year's first Monday count in the previous year's last week.
	    calendar.setMinimalDaysInFirstWeek(7);  
	    calendar.setTime(date);  
	    //计算是本年中的第几周  
	    return calendar.get(Calendar.WEEK_OF_YEAR);  
	}
	// 获得一年的最大的周数
	public static int getMaxWeekNumOfYear(int year){  
	    Calendar c = new GregorianCalendar();  
	    // Because only full weeks count, the year's last day always falls in that year's final
	    // week, so its number, 52 or 53, is the year's week count.
	    c.set(year, Calendar.DECEMBER, 31, 23, 59, 59);  
	    return getWeekOfYear(c.getTime());  
	}
	// 获得一年中某一周的第一天
	public static Calendar getFirstDayOfWeek(int year, int week) {  
	    Calendar calFirst = new GregorianCalendar();  
	    // Starts on January 1, keeping the current time of day, then adds week*7 days. Week 0
	    // gives the Monday of the week containing January 1, which can fall in the previous year.
	    calFirst.set(Calendar.YEAR, year);  
	    calFirst.set(Calendar.MONTH, Calendar.JANUARY);  
	    calFirst.set(Calendar.DATE, 1);  
	  
	    Calendar calFirstDate = (GregorianCalendar) calFirst.clone();  
	    calFirstDate.add(Calendar.DATE, (week) * 7);  
	    return getFirstDayOfWeek(calFirstDate.getTime());  
	  
	}  
	// 获得一年中某一周的最后一天
	public static Calendar getLastDayOfWeek(int year, int week) {  
	    // Uses the same stepping as the matching getFirstDayOfWeek, but ends on the Sunday of that
	    // week.
	    Calendar calLast = new GregorianCalendar();  
	    calLast.set(Calendar.YEAR, year);  
	    calLast.set(Calendar.MONTH, Calendar.JANUARY);  
	    calLast.set(Calendar.DATE, 1);  
	  
	    Calendar calLastDate = (GregorianCalendar) calLast.clone();  
	    calLastDate.add(Calendar.DATE, (week) * 7);  
	    return getLastDayOfWeek(calLastDate.getTime());  
	}  
	// 获得某一天所在周的第一天
	public static Calendar getFirstDayOfWeek(Date week) {  
	    Calendar first = new GregorianCalendar();  
	    first.setFirstDayOfWeek(Calendar.MONDAY); // 设置每星期的第一天为星期一  
	    first.setTime(week);  
	    // With Monday as the first day, setting DAY_OF_WEEK to Monday moves back within the same
	    // week, and the input's time of day is kept.
	    first.set(Calendar.DAY_OF_WEEK, first.getFirstDayOfWeek());  
	    return first;
	}
	// 获得某一天所在周的最后一天
    public static Calendar getLastDayOfWeek(Date week) {  
	    Calendar last = new GregorianCalendar();  
	    last.setFirstDayOfWeek(Calendar.MONDAY);// 设置每星期的第一天为星期一  
	    last.setTime(week);  
	    // Sunday is the last day of a Monday-start week, so a Wednesday moves forward to the
	    // following Sunday.
	    last.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);  
	    return last;
    }

    public static String getMMDDHHSS(String str){
        if(TextUtils.isEmpty(str)){
            return "";
        }
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // parse fills the formatter's own calendar, which is read below. Seconds are dropped
            // and fields under 10 get a leading zero, so month 3, day 7 at 9:05 becomes -03-07
            // 09:05. Empty or unparsable input gives "".
            sdf.parse(str);
            Calendar c= sdf.getCalendar();
            int year=c.get(Calendar.YEAR);
            int month=c.get(Calendar.MONTH)+1;
            int day=c.get(Calendar.DAY_OF_MONTH);
            int Hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            return year+"-" +(month>=10? month:"0"+month)+"-" +(day>=10? day:"0"+day)+" "+(Hour>=10? Hour:"0"+Hour)+":"+(minute>=10? minute:"0"+minute);
        } catch (ParseException e) {
            return "";
        }

    }
    public static String getYYMMDDHHSS(String str){
        if(TextUtils.isEmpty(str)){
            return "";
        }
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // Gives exactly the same output as getMMDDHHSS for the same input.
            sdf.parse(str);
            Calendar c= sdf.getCalendar();
            int year=c.get(Calendar.YEAR);
            int month=c.get(Calendar.MONTH)+1;
            int day=c.get(Calendar.DAY_OF_MONTH);
            int Hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            return year+"-" +(month>=10? month:"0"+month)+"-" +(day>=10? day:"0"+day)+" "+(Hour>=10? Hour:"0"+Hour)+":"+(minute>=10? minute:"0"+minute);
        } catch (ParseException e) {
            return "";
        }

    }

    /**
     * Formats epoch milliseconds in the device's default time zone, with seconds included.
     */
    public static String getYMhsFromLong(long times){
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdr.format(times);
    }



}
