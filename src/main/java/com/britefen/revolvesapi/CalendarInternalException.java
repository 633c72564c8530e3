package com.britefen.revolvesapi;

/**
 * Unchecked error of the calendar's own logic, e.g. a call that is not allowed or a list of
 * conditions with nothing in it.
 */
public class CalendarInternalException extends RuntimeException
{

    /**
     * Takes no cause; callers put the cause's text in the message.
     */
    public CalendarInternalException(String message)
    {
        super(message);
    }
}
