/*
 * Parses each of the five named input files in turn. It also holds a greedy assigner that takes
 * rides from a queue in poll order and gives each one to the vehicle whose position is nearest the
 * ride's start, measured in Manhattan distance. Each vehicle is removed from the list once it gets
 * a ride, so a single assignTrips call gives it at most one ride. Both the queue and the list are
 * mutated.
 */
package com.britefen.colormate;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

public class Rider {

    public static void main(String[] args) {

        //Reading
        FileReader.read("a_example.in");
        FileReader.read("b_should_be_easy.in");
        FileReader.read("c_no_hurry.in");
        FileReader.read("d_metropolis.in");
        FileReader.read("e_high_bonus.in");
        System.out.println("Done reading");
    }

    private static void assignTrips(Queue<Ride> ridePQ, List<Vehicle> vehicles) {


        // The loop stops when either collection runs out, so rides left over when vehicles are
        // fewer stay in the queue.
        while (!vehicles.isEmpty() &&  !ridePQ.isEmpty()) {
            Ride currentRide = ridePQ.poll();
            Vehicle nearest = findClosestVehicle(currentRide, vehicles);
            if (nearest != null) {
                nearest.assignRide(currentRide);
                vehicles.remove(nearest);
            }
        }
    }

    private static Vehicle findClosestVehicle(Ride currentRide, List<Vehicle> vehicles) {
        Vehicle nearest = null;
        var minDist = Integer.MAX_VALUE;
        for (int i = 0; i < vehicles.size(); i++) {
            var vehicle = vehicles.get(i);
            var dist = calculateDist(currentRide, vehicle);
            // Strict less-than keeps the earliest vehicle in list order when distances tie.
            if (dist < minDist) {
                minDist = dist;
                nearest = vehicle;
            }
        }
        return nearest;
    }

    static int calculateDist(Ride currentRide, Vehicle nearest) {
        // Example: a ride starting at (3,4) with a vehicle at (1,1) gives 2 + 3 = 5.
        return Math.abs(currentRide.getaStart() - nearest.currentPos[0]) + Math.abs(currentRide.getbStart() - nearest.currentPos[1]);
    }

    /**
     * Creates carsTotal vehicles with ids 0 to carsTotal-1, all at (0,0) and time 0.
     */
    private static List<Vehicle> toVehicles(DataSet ridesInputData) {
        List<Vehicle> vehicles = new ArrayList<>();
        for (int i = 0; i < ridesInputData.carsTotal; i++) {
            vehicles.add(new Vehicle(i));
        }
        return vehicles;
    }

}
