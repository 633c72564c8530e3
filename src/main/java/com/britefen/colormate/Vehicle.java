/*
 * Tracks one vehicle's position, clock and rides. assignRide sets the current ride, and
 * completeRide appends whatever current ride is set to the completed list and then clears it, so
 * the two are meant to be called in that order.
 */
package com.britefen.colormate;

import java.util.ArrayList;
import java.util.List;

public class Vehicle implements Comparable<Vehicle> {
    int id; // id mark
    /**
     * Grid position as row then column, read directly by Rider.calculateDist.
     */
    int[] currentPos = {0, 0}; // [a0,b0]
    int time = 0; // start at time 0
    boolean complete = false;

    private Ride currentRide = null;

    private List<Ride> completedRides = new ArrayList<>();

    public Vehicle(int id) {
        this.id = id;
    }

    public void assignRide(Ride ride) {
        currentRide = ride;

    }

    public void completeRide() {
        completedRides.add(currentRide);
        currentRide = null;
    }

    public List<Ride> getCompletedRides() {
        return completedRides;
    }

    @Override
    public int compareTo(Vehicle that) {
        if (currentRide == null) {
            return that.currentRide == null ? 0 : -1;
        }
        if (that.currentRide == null) {
            return 1;
        }
        return 0;
    }
}
