/*
 * Data holder for a day count and a list of Float details. The list reference is stored and
 * returned as it is, without copying.
 */
package net.telretec.model;

import java.util.List;

public class Login7DaysResponse {

    private int days;
    private List<Float> details;

    public int getDays() {
        return days;
    }

    public List<Float> getDetails() {
        return details;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setDetails(List<Float> details) {
        this.details = details;
    }

}
