/*
 * Represents a time-of-day interval between two HourMin ends within one day. The two-argument
 * constructor and parse require from to be at or before to. The copy constructor, clone and the
 * setters skip that check. Periods order by start time only, while equality needs both ends equal.
 * The text form is from-to, such as 09:00-17:30, and parse reads that form back.
 */
package com.britefen.revolvesapi;

public class Period implements Cloneable, Comparable
{

    public static String PERIOD_DELIMITER = "-";
    protected HourMin from;
    protected HourMin to;

    /**
     * Both ends are 00:00, giving a zero-length period.
     */
    public Period()
    {
        from = new HourMin();
        to = new HourMin();
    }

    public Period(HourMin from, HourMin to)
    {
        this(from, to, true);
    }

    /**
     * Copies each HourMin, so later setter calls on either period's ends do not affect the other.
     */
    public Period(Period per)
    {
        this(new HourMin(per.from), new HourMin(per.to), false);
    }

    private Period(HourMin from, HourMin to, boolean testFrom2To)
    {
        // before is inclusive, so 10:00-10:00 passes while 10:00-09:00 throws.
        if (testFrom2To && !from.before(to))
            throw new IllegalArgumentException((new StringBuilder()).append("From must be less then to: ").append(from).append(PERIOD_DELIMITER).append(to).toString());
        this.from = from;
        this.to = to;
    }

    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Period period = (Period)obj;
        if (!from.equals(period.from))
            return false;
        return to.equals(period.to);
    }

    public int hashCode()
    {
        return Integer.parseInt((new StringBuffer(from.hashCode())).append(to.hashCode()).toString());
    }

    public HourMin getFrom()
    {
        return from;
    }

    /**
     * A null start becomes 00:00, whereas a null end is rejected.
     */
    public void setFrom(HourMin from)
    {
        this.from = from != null ? from : new HourMin(0, 0);
    }

    public HourMin getTo()
    {
        return to;
    }

    public void setTo(HourMin to)
    {
        if (to == null)
            throw new IllegalArgumentException("To cannot be null");
        this.to = to;
    }

    /**
     * Example: 09:00-17:30 gives 1050 - 540 = 510 minutes.
     */
    public int getDuration()
    {
        return to.getMinutesCount() - from.getMinutesCount();
    }

    public int compareTo(Object o)
    {
        if (o instanceof Period)
            return compareTo((Period)o);
        else
            throw new IllegalArgumentException("Period.compareTo");
    }

    /**
     * Inclusive at both ends. Anything that is not an HourMin yields false.
     */
    public boolean contains(Object o)
    {
        if (o instanceof HourMin)
        {
            HourMin hourMin = (HourMin)o;
            return from.before(hourMin) && to.after(hourMin);
        } else
        {
            return false;
        }
    }

    /**
     * Only start times count, so 09:00-10:00 and 09:00-12:00 compare as 0 though not equal.
     */
    public int compareTo(Period period)
    {
        if (period == null)
        {
            throw new IllegalArgumentException("Period.compareTo(null) not allowed");
        } else
        {
            Period p = period;
            return getFrom().compareTo(p.getFrom());
        }
    }

    /**
     * Unlike the copy constructor, the clone shares the same HourMin objects, so mutating an end
     * shows in both periods.
     */
    public Object clone()
    {
        return new Period(from, to, false);
    }

    /**
     * Splits at the first dash and parses each side as HourMin, then applies the ordering check.
     */
    public static Period parse(String aStr)
    {
        int pos = aStr.indexOf(PERIOD_DELIMITER);
        if (pos == -1)
        {
            throw new IllegalArgumentException((new StringBuilder()).append("Can not parse Period: ").append(aStr).toString());
        } else
        {
            HourMin from = HourMin.parse(aStr.substring(0, pos));
            HourMin to = HourMin.parse(aStr.substring(pos + 1));
            return new Period(from, to);
        }
    }

    public String toString()
    {
        return (new StringBuffer()).append(from.toString()).append(PERIOD_DELIMITER).append(to.toString()).toString();
    }
}
