/*
 * Writes one line per vehicle, in list order: the number of completed rides followed by their ids,
 * separated by spaces, e.g. "2 0 3".
 */
package com.britefen.colormate;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

public class FileWriter {
    public static void write(String filename, List<Vehicle> dataSet) {
        // PrintWriter(String) creates or truncates the named file.
        try(PrintWriter out = new PrintWriter(filename)){
            for (Vehicle vehicle : dataSet) {
                out.print(vehicle.getCompletedRides().size());
                for (Ride ride : vehicle.getCompletedRides()) {
                    out.print(" " + ride.id);
                }
                out.println();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
