/*
 * Declares package-private date queries that return finish and first-working dates, count working
 * days or minutes between two dates, test a moment, and return IBusinessDay working hours for a
 * date or a range.
 */
package com.britefen.revolvesapi;

import java.util.Date;
import java.util.TimeZone;

interface IBusinessCalendar
{
    public abstract Date getFinishDay(Date date, int i);

    public abstract Date getFinishMinute(Date date, int i, TimeZone timezone);

    public abstract int getWorkingDaysCnt(Date date, Date date1);

    public abstract int getWorkingMinutesCnt(Date date, Date date1, TimeZone timezone);

    public abstract boolean isWorkingMoment(Date date, TimeZone timezone);

    public abstract IBusinessDay getWorkingHours(Date date);

    public abstract IBusinessDay[] getWorkingHours(Date date, Date date1);

    public abstract Date getFirstWorkingDay(Date date);

    public abstract Date getFirstWorkingMinute(Date date, TimeZone timezone);
}
