/*
 * Plain holder for one input's six header numbers and its parsed rides, filled in by FileReader.
 */
package com.britefen.colormate;

import java.util.List;

public class DataSet {
    public int rows;
    public int columns;
    public int carsTotal;
    public int ridesTotal;
    public int bonusPerRide;
    public int timeTotal;

    public List<Ride> ridesList;
}
