/*
 * Parses a classpath resource into a DataSet. The first line supplies six header numbers, and
 * every later line becomes one Ride whose id is its zero-based position among the ride lines.
 * Everything is read in order through one BufferedReader, so the header must come first.
 */
package com.britefen.colormate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class FileReader {
    public static DataSet read(String filename) {
        StringBuilder contentBuilder = new StringBuilder();
        DataSet dataSet = new DataSet();

        // The file is looked up on the classpath, not the file system, and try-with-resources
        // closes the reader.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(FileReader.class.getClassLoader().getResourceAsStream(filename)))) {
            String sCurrentLine = br.readLine();
            // An empty file leaves every header field at zero and still produces an empty ride
            // list.
            if (sCurrentLine != null) {
                // Splitting on a single whitespace character means two adjacent spaces yield an
                // empty field, which Integer.valueOf rejects with NumberFormatException.
                String[] parts = sCurrentLine.split("\\s");
                dataSet.rows = Integer.valueOf(parts[0]);
                dataSet.columns = Integer.valueOf(parts[1]);
                dataSet.carsTotal = Integer.valueOf(parts[2]);
                dataSet.ridesTotal = Integer.valueOf(parts[3]);
                dataSet.bonusPerRide = Integer.valueOf(parts[4]);
                dataSet.timeTotal = Integer.valueOf(parts[5]);
            }
            List<Ride> ridesList = new ArrayList<>();
            sCurrentLine = br.readLine();
            // Ids count from 0 on the first ride line, so the third ride line gets id 2.
            int id = 0;
            while (sCurrentLine != null) {
                Ride ride = new Ride();
                ride.id = id;
                String[] parts = sCurrentLine.split("\\s");
                ride.aStart = Integer.valueOf(parts[0]);
                ride.bStart = Integer.valueOf(parts[1]);
                ride.xFinish = Integer.valueOf(parts[2]);
                ride.yFinish = Integer.valueOf(parts[3]);
                ride.timeStart = Integer.valueOf(parts[4]);
                ride.timeFinish = Integer.valueOf(parts[5]);
                ride.skipped = new HashSet<>();
                ridesList.add(ride);

                sCurrentLine = br.readLine();
                id++;
            }
            dataSet.ridesList = ridesList;
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }

        return dataSet;
    }
}
