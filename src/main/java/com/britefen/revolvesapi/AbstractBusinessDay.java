package com.britefen.revolvesapi;

/**
 * Base of the working-day conditions a BusinessCalendar merges; a subclass gives the hours. Its
 * clone is a shallow field copy.
 */
public abstract class AbstractBusinessDay implements IBusinessDay, Cloneable
{

    /**
     * Public because Object.clone is protected.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        } catch (CloneNotSupportedException e)
        {
            // Cannot happen: the class is Cloneable.
            throw new CalendarInternalException(e.toString());
        }
    }
}
