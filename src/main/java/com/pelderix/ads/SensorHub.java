/*
 * Periodically samples accelerometer, magnetic-field and gyroscope readings through one
 * process-wide hub. A start task registers a listener for each matching sensor at the fastest
 * rate, a task posted 500 ms later unregisters them and keeps their last values, and that task
 * reposts the start task 30 minutes later. The start, reregister and stop tasks run on the handler
 * and share the listener maps and flags under one lock, which getSensorData also takes to read the
 * collected values.
 */
package com.pelderix.ads;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SensorHub {

    /**
     * Volatile so the double-checked locking in create sees a fully built instance.
     */
    private volatile static SensorHub instance;

    // Sensor types to listen for: accelerometer, magnetic field, gyroscope
    private static final BitSet wantedTypes;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final Handler handler;

    public final Runnable stopRunnable = new StopTask();

    public final Runnable startRunnable = new StartTask();

    /**
     * active is set by a start and cleared by stop, so stop acts only after a start; ready tells
     * getSensorData whether the listeners are currently registered.
     */
    private boolean active, ready;

    private final SensorManager sensorManager;

    private final Object lock = new Object();

    private final Runnable reregisterRunnable = new ReregisterTask();

    /**
     * Holds one value map per monitor and is not cleared on unregister, so the last readings stay
     * available between sampling windows.
     */
    private final Map<SensorMonitor, Map<String, Object>> listenerValues = new HashMap<>(wantedTypes.size());

    private final Map<SensorMonitor, SensorMonitor> listeners = new HashMap<>(wantedTypes.size());

    private SensorHub(SensorManager sensorManager, Handler handler) {
        this.sensorManager = sensorManager;
        this.handler = handler;
    }

    private void unregisterAll() {
        try {
            if (!listeners.isEmpty()) {
                Iterator<SensorMonitor> it = listeners.values().iterator();

                while(it.hasNext()) {
                    SensorMonitor s = it.next();
                    sensorManager.unregisterListener(s);
                    // Each monitor's values are gathered as it is removed, so the readings from
                    // the window that just ended are kept.
                    s.collectSafe(listenerValues);
                }
            }
        } catch (Throwable e) {
            AdLog.b("mo162 error", e);
        }
        // Cleared even when unregistering threw, so getSensorData stops reading the monitors
        // directly.
        ready = false;
    }

    public static SensorHub getInstance(Context context) {
        return create(
                (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE),
                mainHandler);
    }

    private static SensorHub create(SensorManager sensorManager, Handler handler) {
        // The first caller fixes the manager and handler; arguments passed by later calls are
        // ignored.
        if (instance == null)
            synchronized (SensorHub.class) {
                if (instance == null)
                    instance = new SensorHub(sensorManager, handler);
            }
        return instance;
    }

    private void registerAll() {
        try {
            // -1 is Sensor.TYPE_ALL, so every sensor is listed and then filtered by type.
            for (Sensor sensor : sensorManager.getSensorList(-1)) {
                int type = sensor.getType();
                if (type < 0 || !wantedTypes.get(type)) {
                    continue;
                }
                SensorMonitor m = SensorMonitor.fromSensor(sensor);
                // If an equal monitor is already stored, that stored instance is registered
                // instead of the new one, so the same object is later unregistered.
                if (!listeners.containsKey(m)) {
                    listeners.put(m, m);
                }
                sensorManager.registerListener(listeners.get(m), sensor, SensorManager.SENSOR_DELAY_FASTEST);
            }
        } catch (Throwable e) {
            AdLog.b("mo160 error", e);
        }
        // Set even if registration failed partway, so some sensors may have no listener.
        ready = true;
    }

    public final List<Map<String, Object>> getSensorData() {
        synchronized (lock) {
            // Live monitors are read only while registered; otherwise the values stored at the
            // last unregister are returned.
            if (!listeners.isEmpty() && ready) {
                for (SensorMonitor s : listeners.values()) {
                    s.collect(listenerValues);
                }
            }

            if (listenerValues.isEmpty()) {
                return Collections.emptyList();
            }
            return new ArrayList<>(listenerValues.values());
        }
    }

    class StartTask implements Runnable {
        StartTask() { }

        @Override
        public final void run() {
            synchronized (lock) {
                registerAll();
                // Keeps the sensors registered for a 500 ms sampling window.
                handler.postDelayed(reregisterRunnable, 500L);
                active = true;
            }
        }
    }

    public class ReregisterTask implements Runnable {
        ReregisterTask() { }

        @Override
        public final void run() {
            synchronized (lock) {
                unregisterAll();
                // Restarts sampling after 1,800,000 ms, which is 30 minutes, giving an endless
                // cycle until stop runs.
                handler.postDelayed(startRunnable, 1800000L);
            }
        }
    }

    public class StopTask implements Runnable {
        StopTask() { }

        @Override
        public final void run() {
            synchronized (lock) {
                if (active) {
                    // Both pending tasks are removed, so neither a running window nor a waiting
                    // restart can resume the cycle.
                    handler.removeCallbacks(startRunnable);
                    handler.removeCallbacks(reregisterRunnable);
                    unregisterAll();
                    active = false;
                }
            }
        }
    }

    static {
        wantedTypes = new BitSet(6);
        wantedTypes.set(1);
        wantedTypes.set(2);
        wantedTypes.set(4);
    }
}
