/*
 * Mutable record of one ride, holding its start and finish grid points, its time window and
 * scheduling flags, plus Manhattan distance helpers.
 */
package com.britefen.colormate;

import java.util.Set;

public class Ride {
    public int id;
    public int aStart; // row
    public int bStart; // column
    public int xFinish; // row
    public int yFinish; // column
    public int timeStart;
    public int timeFinish;

    /**
     * FileReader sets this to an empty HashSet for every ride it parses.
     */
    public Set<Integer> skipped;

    public boolean assigned;

    public int getId() {
        return id;
    }

    public int getaStart() {
        return aStart;
    }

    public int getbStart() {
        return bStart;
    }

    public int getxFinish() {
        return xFinish;
    }

    public int getyFinish() {
        return yFinish;
    }

    /**
     * Start-to-finish Manhattan distance, e.g. start (0,0) to finish (2,3) gives 2 + 3 = 5.
     */
    public int getLength() {
        return getDistance(xFinish, yFinish);
    }

    /**
     * Measures from this ride's start point to the given point.
     */
    public int getDistance(int xTo, int yTo) {
        return getDistance(aStart,  bStart, xTo, yTo);
    }

    public int getDistance(int aFrom, int bFrom, int aTo, int bTo) {
        return Math.abs(aFrom - aTo) + Math.abs(bFrom - bTo);
    }

    public int getTimeStart() {
        return timeStart;
    }

    public int getTimeFinish() {
        return timeFinish;
    }

}
