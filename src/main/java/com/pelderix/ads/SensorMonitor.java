package com.pelderix.ads;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to a single {@link Sensor} and keeps two samples of its
 * readings: the first reading received and the later reading that lies
 * farthest (by Euclidean distance) from that first one, together with
 * the wall-clock times at which they were stored.
 *
 * Instances are identified by sensor type, name and vendor, so they can
 * be used as keys of the map into which their data is collected.
 */
final class SensorMonitor implements SensorEventListener {

    private double lastDistance;

    private long lastTimestamp;

    private final int type, hash;

    private final String name, vendor;

    private final long[] sampleTimes = {0, 0};

    private final float[][] samples = {null, null};

    private SensorMonitor(final int type, final String name, final String vendor) {
        this.type = type;
        this.name = ((name == null) ? "" : name);
        this.vendor = ((vendor == null) ? "" : vendor);
        // Same result as Arrays.hashCode over type, name and vendor, so it stays consistent with
        // equals; null name or vendor was already turned into "".
        this.hash = 31 * (31 * (31 + this.type) + this.name.hashCode()) + this.vendor.hashCode();
    }

    /**
     * Boxes the passed array of {@code float} values into a
     * {@link List} of {@code Float} values.
     * @param array The array of {@code float} values to
     *              transform
     * @return The resultant {@link List} of {@code Float}
     *         values
     */
    private static List<Float> toFloatList(final float[] array) {
        final int length = array.length;
        final List<Float> list = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            list.add(array[i]);
        }
        return list;
    }

    /**
     * "sVS" holds the first sample and "sVE" the farthest one; each key is left out while its
     * sample is null. Sample times are not included.
     */
    private Map<String, Object> toMap() {
        final Map<String, Object> map = new HashMap<>(7);
        map.put("sT", type);
        map.put("sN", name);
        map.put("sV", vendor);
        final float[] first = samples[0];
        if (first != null) {
            map.put("sVS", toFloatList(first));
        }
        final float[] farthest = samples[1];
        if (farthest != null) {
            map.put("sVE", toFloatList(farthest));
        }
        return map;
    }

    /**
     * Euclidean distance between the passed vectors, computed over
     * the length of the shorter one.
     *
     * @param v1 The first vector
     * @param v2 The second vector
     * @return The distance between the two vectors
     */
    private static double euclideanDistance(final float[] v1, final float[] v2) {
        // Extra components of the longer vector are ignored, e.g. {3, 4} against {0, 0, 9} gives
        // 5.
        double d = 0;
        for (int i = 0; i < Math.min(v1.length, v2.length); i++) {
            d += StrictMath.pow(v1[i] - v2[i], 2);
        }
        return Math.sqrt(d);
    }

    private void collectInto(final Map<SensorMonitor, Map<String, Object>> map, final boolean clear) {
        // An empty monitor never replaces an entry already in the map, so earlier collected
        // samples survive; clearing happens only after a non-empty entry was written.
        if (samples[0] == null) {
            // nothing recorded yet: only add an entry if none exists
            if (!map.containsKey(this)) {
                map.put(this, toMap());
            }
        } else {
            map.put(this, toMap());
            if (clear) {
                reset();
            }
        }
        return;
    }

    static SensorMonitor fromSensor(final Sensor sensor) {
        return new SensorMonitor(sensor.getType(), sensor.getName(), sensor.getVendor());
    }

    /**
     * After this, the next matching reading becomes the new first sample.
     */
    private void reset() {
        int i = 0, j = 0;
        for (; i < 2; samples[i++] = null);
        for (; j < 2; sampleTimes[j++] = 0);
        lastDistance = 0;
        lastTimestamp = 0;
    }

    /**
     * All three must match; a null name or vendor never matches, since the stored ones are never
     * null.
     */
    private boolean matches(final int type, final String name, final String vendor) {
        Boolean a = true;
        if (this.type == type) {
            if (this.name.equals(name)) {
                if (!this.vendor.equals(vendor)) {
                    a = false;
                }
            } else {
                a = false;
            }
        } else {
            a = false;
        }
        return a;
    }

    /**
     * Adds the data of this {@link SensorMonitor} instance to the
     * passed map--does NOT clear the state of this instance.
     * @param map A shared buffer of data keyed by
     *            {@link SensorMonitor} instances
     */
    public final void collect(final Map<SensorMonitor, Map<String, Object>> map) {
        collectInto(map, false);
    }

    /**
     * Adds the data of this {@link SensorMonitor} instance to the
     * passed map and clears the state of this instance if a first
     * sample had been recorded.
     * @param map A shared buffer of data keyed by
     *            {@link SensorMonitor} instances
     */
    final void collectSafe(final Map<SensorMonitor, Map<String, Object>> map) {
        collectInto(map, true);
    }

    @Override
    public final boolean equals(final Object other) {
        if (other != this) {
            if (other instanceof SensorMonitor) {
                final SensorMonitor s = (SensorMonitor) other;
                return matches(s.type, s.name, s.vendor);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        return hash;
    }

    @Override
    public final void onAccuracyChanged(final Sensor sensor, final int accuracy) { // not used
        return;
    }

    @Override
    public final void onSensorChanged(final SensorEvent event) {
        boolean compare = false;
        if (event != null) {
            if (event.values != null) {
                final Sensor sensor;
                if ((sensor = event.sensor) != null) {
                    // Events from a sensor with a null name or vendor are ignored, so a monitor
                    // built from such a sensor never records anything.
                    compare = ((sensor.getName() != null) && (sensor.getVendor() != null));
                }
                if (compare) {
                    compare = matches(event.sensor.getType(),
                            event.sensor.getName(),
                            event.sensor.getVendor()
                    );
                    if (compare) {
                        final long now = System.currentTimeMillis();
                        if (samples[0] == null) {
                            // The values are copied so that later changes to the event's array do
                            // not alter the stored sample.
                            samples[0] = Arrays.copyOf(event.values, event.values.length);
                            sampleTimes[0] = now;
                        } else if (samples[1] == null) {
                            samples[1] = Arrays.copyOf(event.values, event.values.length);
                            sampleTimes[1] = now;
                            lastDistance = euclideanDistance(samples[0], samples[1]);
                        } else {
                            // lastTimestamp starts at 0 and reset() sets it back to 0, so the
                            // first event compared after that passes this check whenever its
                            // timestamp is at least 50000000.
                            if (50000000L <= event.timestamp - lastTimestamp) { // at most one comparison per 50 ms of event time
                                lastTimestamp = event.timestamp;
                                // A reading equal to the stored farthest one cannot be farther
                                // away, so only its time is refreshed.
                                if (!Arrays.equals(samples[1], event.values)) {
                                    final double distance = euclideanDistance(samples[0], event.values);
                                    if (distance > lastDistance) {
                                        samples[1] = Arrays.copyOf(event.values, event.values.length);
                                        sampleTimes[1] = now;
                                        lastDistance = distance;
                                    }
                                } else {
                                    sampleTimes[1] = now;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
