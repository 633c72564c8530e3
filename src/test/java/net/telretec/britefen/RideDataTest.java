package net.telretec.britefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.britefen.colormate.DataSet;
import com.britefen.colormate.FileReader;
import com.britefen.colormate.Ride;
import com.britefen.colormate.Rider;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** com.britefen.colormate: the ride data sets shipped in src/main/resources, as Rider reads them. */
public class RideDataTest {

    @Test
    public void headerAndRidesOfEachDataSetAreRead() {
        // The a_example header gives a grid of 3 rows by 4 columns, 2 cars, a bonus of 2 per ride
        // and 10 steps in all.
        DataSet example = FileReader.read("a_example.in");
        assertEquals(3, example.rows);
        assertEquals(4, example.columns);
        assertEquals(2, example.carsTotal);
        assertEquals(2, example.bonusPerRide);
        assertEquals(10, example.timeTotal);
        // ride ids are the line numbers after the header: "1 3 1 1 2 9" is ride 2
        Ride last = example.ridesList.get(2);
        assertEquals(2, last.getId());
        assertEquals(1, last.getaStart());
        assertEquals(3, last.getbStart());
        // The 2 matches the grid distance from start (1,3) to finish (1,1): |1-1| + |3-1| = 2.
        assertEquals(2, last.getLength());
        assertEquals(2, last.getTimeStart());
        assertEquals(9, last.getTimeFinish());
        for (String name : new String[]{"a_example.in", "b_should_be_easy.in", "c_no_hurry.in", "d_metropolis.in", "e_high_bonus.in"}) {
            DataSet dataSet = FileReader.read(name);
            // The header's ride count must equal the ride lines actually read, for every set; the
            // file name in the message tells which one failed.
            assertEquals(name, dataSet.ridesTotal, dataSet.ridesList.size());
        }
    }

    @Test
    public void riderReadsAllFiveSets() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Rider.main prints to System.out, so stdout is swapped for a buffer, and the finally
        // block puts it back even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            Rider.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Done reading"));
    }

    /**
     * A data set that is not on the classpath ends in a NullPointerException rather than an empty
     * DataSet.
     */
    @Test(expected = NullPointerException.class)
    public void aMissingDataSetFails() {
        FileReader.read("f_missing.in");
    }
}
