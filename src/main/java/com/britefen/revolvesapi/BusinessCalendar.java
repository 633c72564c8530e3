/*
 * Holds a calendar id and a general working-hours day, and supplies static date helpers built on
 * java.util.Calendar. The helpers truncate a date to midnight, default a null date to now, move
 * wall-clock fields between time zones, and read hour, minute or day of week. They use the default
 * time zone unless a zone is passed. mergeConditions returns a clone of the first non-null
 * business day in a list. The helpers share no state, since each call builds fresh Calendar
 * instances.
 */
package com.britefen.revolvesapi;

import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class BusinessCalendar
{

    /**
     * Stays null until set, and toString leaves the id out while it is null.
     */
    protected BigInteger calendarId = null;
    protected AbstractBusinessDay generalWorkingHours;

    public BusinessCalendar()
    {
    }

    public BigInteger getCalendarId()
    {
        return calendarId;
    }

    public void setCalendarId(BigInteger calendarId)
    {
        this.calendarId = calendarId;
    }

    /**
     * Returns null for null input, otherwise midnight of the same day in the default time zone.
     */
    public static Date dropTimeFromDate(Date aDate)
    {
        if (aDate == null)
            return null;
        Calendar cal = Calendar.getInstance();
        cal.setTime(aDate);
        Calendar result = Calendar.getInstance();
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH. Fields 11 to 14 are
        // HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, zeroed here so nothing of the current time
        // carried by the fresh instance survives.
        result.set(1, cal.get(1));
        result.set(2, cal.get(2));
        result.set(5, cal.get(5));
        result.set(11, 0);
        result.set(12, 0);
        result.set(13, 0);
        result.set(14, 0);
        return result.getTime();
    }

    public static Date getDefaultDate(Date aDate)
    {
        return aDate != null ? aDate : new Date();
    }

    public static Date getDefaultDateAndDropTime(Date aDate)
    {
        return dropTimeFromDate(getDefaultDate(aDate));
    }

    /**
     * Reads the wall-clock fields in the default zone and rebuilds them in timeZone.
     */
    public static Date translateDateFrom(Date date, TimeZone timeZone)
    {
        return translateDate(date, timeZone, null);
    }

    /**
     * A null date becomes now. Its fields are read in timeZone and rebuilt in the default zone.
     */
    public static Date translateDateTo(Date date, TimeZone timeZone)
    {
        return translateDate(getDefaultDate(date), null, timeZone);
    }

    // Copies the wall-clock fields of the date as seen in fromTimeZone into a calendar of toTimeZone
    public static Date translateDate(Date date, TimeZone toTimeZone, TimeZone fromTimeZone)
    {
        Calendar from = fromTimeZone == null ? Calendar.getInstance() : Calendar.getInstance(fromTimeZone);
        from.setTime(date);
        Calendar to = toTimeZone == null ? Calendar.getInstance() : Calendar.getInstance(toTimeZone);
        // Example: 09:30 read in UTC, set into a UTC+2 calendar, yields the instant of 09:30
        // there, which is 07:30 UTC.
        to.set(1, from.get(1));
        to.set(2, from.get(2));
        to.set(5, from.get(5));
        to.set(11, from.get(11));
        to.set(12, from.get(12));
        to.set(13, from.get(13));
        to.set(14, from.get(14));
        return to.getTime();
    }

    /**
     * Uses the 24-hour field in the default zone and drops seconds and the date.
     */
    public static HourMin getHourMinFromDate(Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return new HourMin(c.get(11), c.get(12));
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer(1000);
        sb.append(getClass().getName());
        if (calendarId != null)
        {
            sb.append(" id=");
            sb.append(calendarId);
        }
        return sb.toString();
    }

    /**
     * Each element is cast before the null check, so a non-AbstractBusinessDay element throws
     * ClassCastException. An empty list or one holding only nulls ends in
     * CalendarInternalException.
     */
    public static AbstractBusinessDay mergeConditions(List conditions)
    {
        AbstractBusinessDay cond;
        for (Iterator it = conditions.iterator(); it.hasNext();)
        {
            Object o = it.next();
            cond = (AbstractBusinessDay)o;
            if (o != null)
                return (AbstractBusinessDay)cond.clone();
        }

        throw new CalendarInternalException("All conditions is null");
    }

    /**
     * Returns Calendar.DAY_OF_WEEK, 1 for Sunday through 7 for Saturday, or -1 for a null date.
     */
    public static int getDayOfWeek(Date date)
    {
        if (date == null)
        {
            return -1;
        } else
        {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c.get(7);
        }
    }
}
