/*
 * Represents a time of day as hour 0–23 and minute 0–59, checked by every constructor and setter.
 * Instances compare by hour and then minute against another HourMin or a Date, whose hour and
 * minute are read in the default zone. Equality and hash both rest on those two fields. The text
 * form is zero-padded HH:MM joined by the shared delimiter, and parse reads that form back. Period
 * relies on before and after for its ordering.
 */
package com.britefen.revolvesapi;

import java.util.Date;

public class HourMin implements Comparable, Cloneable
{

    /**
     * Public, static and non-final, so changing it alters toString and parse for all instances at
     * once.
     */
    public static String HOUR_MIN_DELIMITER = ":";
    private int hour;
    private int min;

    public HourMin()
    {
        this(0, 0);
    }

    public HourMin(int hour, int min)
    {
        if (!properTime(hour, min))
            throw new IllegalArgumentException((new StringBuffer()).append("Wrong arguments (hour:min) ").append("(").append(hour).append(HOUR_MIN_DELIMITER).append(min).append(")").toString());
        this.hour = hour;
        this.min = min;
    }

    /**
     * A null argument throws NullPointerException on the field access.
     */
    public HourMin(HourMin hourMin)
    {
        this(hourMin.hour, hourMin.min);
    }

    public int getHour()
    {
        return hour;
    }

    public int getMin()
    {
        return min;
    }

    /**
     * Validates the hour alone by pairing it with minute 0, and the minute setter does the same
     * with hour 0.
     */
    public void setHour(int hour)
    {
        if (!properTime(hour, 0))
        {
            throw new IllegalArgumentException((new StringBuilder()).append("Wrong hour ").append(hour).toString());
        } else
        {
            this.hour = hour;
            return;
        }
    }

    public void setMin(int min)
    {
        if (!properTime(0, min))
        {
            throw new IllegalArgumentException((new StringBuilder()).append("Wrong min ").append(min).toString());
        } else
        {
            this.min = min;
            return;
        }
    }

    /**
     * Example: 09:30 against 09:45 gives -1, and 10:00 against 09:45 gives 1.
     */
    public int compareTo(HourMin hM)
    {
        if (hM == null)
            throw new CalendarInternalException("HourMin.compareTo(null) not allowed");
        if (hour < hM.getHour())
            return -1;
        if (hour == hM.getHour() && min < hM.getMin())
            return -1;
        // Reached only when this hour is not smaller, so 0 comes only from an exact match.
        return hour != hM.getHour() || min != hM.getMin() ? 1 : 0;
    }

    /**
     * For a Date, only its hour and minute count and its day is ignored.
     */
    public int compareTo(Object o)
    {
        if (o instanceof Date)
            return compareTo(BusinessCalendar.getHourMinFromDate((Date)o));
        if (o instanceof HourMin)
            return compareTo((HourMin)o);
        else
            throw new IllegalArgumentException("HourMin.compareTo");
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        } else
        {
            HourMin hourMin = (HourMin)obj;
            return hour == hourMin.hour && min == hourMin.min;
        }
    }

    public String toString()
    {
        return (new StringBuilder()).append(format(hour)).append(HOUR_MIN_DELIMITER).append(format(min)).toString();
    }

    /**
     * Pads values below ten, so 7 becomes "07". Zero returns early as "00".
     */
    private String format(int i)
    {
        String prefix = "";
        if (i == 0)
            return "00";
        return ((new StringBuilder()).append(i >= 10 ? prefix : "0").append(i).toString());
    }

    public Object clone()
    {
        return new HourMin(hour, min);
    }

    /**
     * Agrees with equals because, within the valid ranges, each hour and minute pair gives a
     * distinct count.
     */
    public int hashCode()
    {
        return getMinutesCount();
    }

    /**
     * Inclusive, so equal times count as both before and after.
     */
    public boolean before(Object o)
    {
        return compareTo(o) <= 0;
    }

    public boolean after(Object o)
    {
        return compareTo(o) >= 0;
    }

    public int getMinutesCount()
    {
        return hour * 60 + min;
    }

    /**
     * Splits at the first delimiter and trims each side, so "9 : 5" parses to 09:05. Non-numeric
     * parts throw NumberFormatException, and out-of-range values are rejected by the constructor.
     */
    public static HourMin parse(String aStr)
    {
        int pos = aStr.indexOf(HOUR_MIN_DELIMITER);
        if (pos == -1)
            throw new IllegalArgumentException((new StringBuilder()).append("Can not parse HourMin: ").append(aStr).toString());
        int hour = Integer.parseInt(aStr.substring(0, pos).trim());
        int min = Integer.parseInt(aStr.substring(pos + 1).trim());
        return new HourMin(hour, min);
    }

    private boolean properTime(int hour, int min)
    {
        return hour < 24 && min < 60 && hour >= 0 && min >= 0;
    }
}
