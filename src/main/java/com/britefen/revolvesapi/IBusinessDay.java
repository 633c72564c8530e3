/*
 * Declares one business day: working flag, durations, work Period, breaks, and working minutes
 * between two HourMin times.
 */
package com.britefen.revolvesapi;

import java.util.Collection;

public interface IBusinessDay
{
    public abstract boolean isWorking();

    public abstract int getDuration();

    public abstract Period getWorkTime();

    public abstract Collection getBreaks();

    public abstract int getTotalDuration();

    public abstract int getWorkingMinutesCnt(HourMin hourmin, HourMin hourmin1);
}
