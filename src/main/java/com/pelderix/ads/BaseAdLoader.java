/*
 * Loads one ad through a waterfall of units. start() asks the subclass for units through
 * createUnits, gives them one shared placement id and starts the first. When there is more than
 * one unit, it schedules loadNext after AdManager.loadTimeout seconds, and each loadNext expires
 * the unit that ran out of time and starts the next, rescheduling itself until a unit succeeds or
 * the list runs out. Units answer through onUnitSuccess and onUnitFail: the first success becomes
 * loadedUnit and ends the load through finishLoad and onFinished, while later answers are only
 * reported with their own event codes. The loading flag, loadedUnit, currentUnit, unitIndex and
 * timeoutTask are per-load state shared by these callbacks and the scheduled tasks.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.shell.LoadExecutor;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Subclasses supply the units and receive the outcome through the abstract hooks. setup must run
 * before start, because the load reads context, config and adType.
 */
public abstract class BaseAdLoader<T extends AdBase> {
    // Shared counters driving the parity checks spread through this class.
    static int stateHigh;
    static int stateLow = 1;


    /**
     * First unit to succeed in the current load. start() clears it; while it is set, loadNext
     * stops and any further success is reported as "timeout success".
     */
    protected T loadedUnit;
    /**
     * Units of the current load in waterfall order, built by prepareUnits; set to null when the
     * subclass returns no units.
     */
    protected List<T> units;
    protected AdConfig2 config;
    protected Context context;
    /**
     * Holds the config id and the size chosen in setup, and is passed to PlacementHelper.callLr on
     * each success.
     */
    protected PlacementInfo settings = new PlacementInfo();
    /**
     * True from start() until the load ends by success, error or running out of units. A start()
     * call while it is true gets onError("2006") and leaves the running load alone.
     */
    private boolean loading = false;
    /**
     * Index of the unit loadNext will start next; start() sets it to 1 once unit 0 is running.
     */
    private int unitIndex;
    /**
     * Unit whose timeout window is running. onUnitFail compares against it to tell a failure of
     * the running unit from a late failure of one already timed out.
     */
    private T currentUnit;
    /**
     * Pending loadNext call for currentUnit; onUnitFail cancels it to skip the rest of the wait.
     */
    private ScheduledFuture<?> timeoutTask;
    /**
     * Chosen in setup; picks the size there and is passed with every reportEvent call.
     */
    private int adType;

    /**
     * All units of one load share a single random placement id. On a null or empty list, units is
     * cleared, loading is reset and onError("2009") is raised.
     */
    private void prepareUnits() {
        String placement;
        int tempState;
        int parity;
        tempState = ((stateLow | 27) << 1) - (stateLow ^ 27);
        stateHigh = tempState % 128;
        parity = tempState % 2;
        // One id is drawn per call, so each new start() gives its units a fresh id.
        placement = UUID.randomUUID().toString();
        List<T> list = createUnits(context, config);
        if (list != null) {
            tempState = stateLow + 82 - 1;
            stateHigh = tempState % 128;
            boolean empty;
            if (tempState % 2 == 0) {
                empty = list.isEmpty();
            } else {
                empty = list.isEmpty();
                ((BaseAdLoader<?>) null).hashCode();
            }
            if (!empty) {
                Iterator<T> iterator = list.iterator();
                tempState = (stateLow ^ 51) + ((stateLow & 51) << 1);
                stateHigh = tempState % 128;
                if (tempState % 2 != 0) {
                }
                while (iterator.hasNext()) {
                    tempState = stateHigh + 25;
                    stateLow = tempState % 128;
                    if (tempState % 2 != 0) {
                        iterator.next().setPlacementId(placement);
                    } else {
                        iterator.next().setPlacementId(placement);
                        int trap = 11 / 0;
                    }
                    tempState = (stateHigh ^ 51) + ((stateHigh & 51) << 1);
                    stateLow = tempState % 128;
                    parity = tempState % 2;
                }
                // units is assigned only after every unit in the list has its placement id.
                units = list;
                return;
            }
        }
        // Reached for both a null and an empty list. Setting units to null is what makes start's
        // task return right after this call.
        units = null;
        loading = false;
        onError("2009");
        tempState = (stateHigh ^ 3) + ((stateHigh & 3) << 1);
        stateLow = tempState % 128;
        if (tempState % 2 != 0) {
            return;
        }
        ((BaseAdLoader<?>) null).hashCode();
    }

    /**
     * Passes the unit straight to onLoaded. Unlike onUnitSuccess, it changes no load state.
     */
    public void onUnitLoaded(T t) {
        int tempState = ((stateHigh | 111) << 1) - (stateHigh ^ 111);
        stateLow = tempState % 128;
        int parity = tempState % 2;
        onLoaded(t);
        tempState = ((stateLow | 81) << 1) - (stateLow ^ 81);
        stateHigh = tempState % 128;
        if (tempState % 2 != 0) {
            ((BaseAdLoader<?>) null).hashCode();
        }
    }

    /**
     * Ends the load for the winning unit. It clears loading so start() can run again, logs the
     * unit name (empty text when loadedUnit is null), reports "success" with code 0 and hands the
     * unit to onFinished.
     */
    private void finishLoad(T t) {
        String unit;
        int tempState = stateHigh + 99;
        stateLow = tempState % 128;
        int parity = tempState % 2;
        loading = false;
        if (loadedUnit != null) {
            tempState = (stateLow & 39) + (stateLow | 39);
            stateHigh = tempState % 128;
            if (tempState % 2 == 0) {
                unit = loadedUnit.getAdUnit();
            } else {
                unit = loadedUnit.getAdUnit();
                int trap = ((Object[]) null).length;
            }
        } else {
            tempState = ((stateHigh | 97) << 1) - (stateHigh ^ 97);
            stateLow = tempState % 128;
            if (tempState % 2 == 0) {

            }
            unit = "";
        }
        AdLog.log("finish load use " + unit);
        t.reportEvent(context, "success", 0, config.getIdString(), adType);
        onFinished(t);
    }

    /**
     * Stores the context, config and type, and fills settings with the config id and a size chosen
     * by type. Type 0 gives 640x100, 1 gives 1200x627, 2 and 3 give 0x0, and 4 gives 768x1024. Any
     * other type leaves the size unchanged.
     */
    protected void setup(Context context, AdConfig2 config, int type) {
        int bn, brn;
        bn = stateHigh;
        brn = ((bn & 99) + (bn | 99)) % 128;
        stateLow = brn;
        int b = brn % 2;
        this.context = context;
        this.config = config;
        this.adType = type;
        settings.setPlacementId(config.getIdString());
        switch (type) {
            case 0: {
                settings.setWidth(640);
                settings.setHeight(100);
                brn = stateLow;
                int sum = (brn ^ 61) + ((brn & 61) << 1);
                stateHigh = sum % 128;
                int parity = sum % 2;
                break;
            }

            case 1: {
                settings.setWidth(1200);
                settings.setHeight(627);
                bn = stateHigh + 63;
                stateLow = bn % 128;
                int b2 = bn % 2;
                break;
            }

            case 2: {
                settings.setWidth(0);
                settings.setHeight(0);
                brn = stateLow + 97;
                stateHigh = brn % 128;
                if (brn % 2 != 0) {

                }
                break;
            }

            case 3: {
                settings.setWidth(0);
                settings.setHeight(0);
                break;
            }

            case 4: {
                settings.setWidth(768);
                settings.setHeight(1024);
                bn = stateHigh + 61;
                stateLow = bn % 128;
                if (bn % 2 == 0) {

                }
                break;
            }

            default:
                break;
        }
    }

    protected abstract void onLoaded(T ad);

    protected abstract List<T> createUnits(Context context, AdConfig2 config);

    /**
     * Marks the unit loaded and decides whether it wins the load. Only the first success after
     * start() becomes loadedUnit and triggers finishLoad.
     */
    public void onUnitSuccess(T unit) {
        int tempState = ((stateLow | 25) << 1) - (stateLow ^ 25);
        stateHigh = tempState % 128;
        int parity = tempState % 2;
        try {
            boolean isZero;
            if (parity == 0) {
                unit.markLoaded();
                // An ad unit of exactly "0" skips the PlacementHelper call. A null ad unit does
                // not match "0" and still reaches callLr.
                isZero = TextUtils.equals(unit.getAdUnit(), "0");
            } else {
                unit.markLoaded();
                isZero = TextUtils.equals(unit.getAdUnit(), "0");
                int trap = ((Object[]) null).length;
            }
            if (!isZero) {
                tempState = ((stateLow | 3) << 1) - (stateLow ^ 3);
                stateHigh = tempState % 128;
                parity = tempState % 2;
                PlacementHelper.callLr(this.context, this.settings, unit.getAdUnit(), "2");
            }
            // Example: unit 0 timed out, unit 1 succeeded, then unit 0 answers late. Unit 0 is
            // then reported with code 4, and loadedUnit stays unit 1.
            if (this.loadedUnit == null) {
                // A non-zero priority means a unit other than the top one won, so the winning unit
                // is reported with "low_priority_success" before it becomes loadedUnit.
                if (unit.getPriority() != 0) {
                    unit.reportEvent(this.context, "low_priority_success", 6, this.config.getIdString(), this.adType);
                    tempState = stateLow + 92 - 1;
                    stateHigh = tempState % 128;
                    parity = tempState % 2;
                }
                this.loadedUnit = unit;
                finishLoad(this.loadedUnit);
                tempState = (stateLow & 13) + (stateLow | 13);
                stateHigh = tempState % 128;
                parity = tempState % 2;
            } else {
                tempState = (stateHigh ^ 71) + ((stateHigh & 71) << 1);
                stateLow = tempState % 128;
                parity = tempState % 2;
                unit.reportEvent(this.context, "timeout success", 4, this.config.getIdString(), this.adType);
            }
            tempState = ((stateLow | 7) << 1) - (stateLow ^ 7);
            stateHigh = tempState % 128;
            if (tempState % 2 != 0) {

            }
        } catch (Exception e) {
            // Any exception here is only logged, and the load state stays as it was when the
            // exception was thrown.
            AdLog.logError("setFinishUnit error", e);
        }
    }

    protected abstract void onError(String reason);

    /**
     * Begins a load unless one is running, in which case only onError("2006") is raised.
     */
    protected void start() {
        int rs = ((stateHigh | 55) << 1) - (stateHigh ^ 55);
        stateLow = rs % 128;
        int parity = rs % 2;
        if (!this.loading) {
            this.loading = true;
            // Cleared so that loadNext and onUnitSuccess treat this as a fresh load.
            this.loadedUnit = null;
            // The unit list is built and the first unit started on LoadExecutor, not on the
            // caller's thread.
            LoadExecutor.execute(new Runnable() {
                private static int tempState;
                private static int txtOne = 1;

                @Override
                public void run() {
                    int step = txtOne + 71;
                    tempState = step % 128;
                    int parity = step % 2;
                    try {
                        prepareUnits();
                        if (units == null) {
                            return;
                        }
                        if (units != null) {
                            step = ((txtOne | 111) << 1) - (txtOne ^ 111);
                            tempState = step % 128;
                            parity = step % 2;
                            if (units.size() > 0) {
                                step = (txtOne & 55) + (txtOne | 55);
                                tempState = step % 128;
                                parity = step % 2;
                                // units cannot be empty here, because prepareUnits replaces an
                                // empty list with null.
                                currentUnit = units.get(0);
                                currentUnit.setStartTime(System.currentTimeMillis());
                                onUnitStart(currentUnit);
                                // With a single unit no timeout is scheduled, so that unit's own
                                // success or failure ends the load.
                                if (units.size() == 1) {
                                    step = txtOne + 104 - 1;
                                    tempState = step % 128;
                                    parity = step % 2;
                                    return;
                                }
                            }
                        }
                        // Example with three units: unit 0 runs now, and the task below calls
                        // loadNext after AdManager.loadTimeout seconds to start unit 1.
                        unitIndex = 1;
                        timeoutTask = LoadExecutor.schedule(new Runnable() {
                            private static int nestedLow = 1;
                            private static int nestedHigh;

                            @Override
                            public void run() {
                                int step = nestedHigh + 78 - 1;
                                nestedLow = step % 128;
                                int parity = step % 2;
                                loadNext();
                                step = nestedHigh + 22 - 1;
                                nestedLow = step % 128;
                                if (step % 2 == 0) {
                                    int len = ((Object[]) null).length;
                                }
                            }
                        }, AdManager.loadTimeout, TimeUnit.SECONDS);
                    } catch (Throwable th) {
                        // Any failure while preparing or starting is logged, loading is reset and
                        // the error is passed to the subclass.
                        AdLog.logError("load error", th);
                        loading = false;
                        onError(th.toString());
                    }
                    step = tempState + 11;
                    txtOne = step % 128;
                    if (step % 2 != 0) {
                        return;
                    }
                    int len = ((Object[]) null).length;
                }
            });
            rs = stateHigh + 89;
            stateLow = rs % 128;
            parity = rs % 2;
            return;
        }
        rs = (stateHigh & 113) + (stateHigh | 113);
        stateLow = rs % 128;
        if (rs % 2 == 0) {
            onError("2006");
            ((BaseAdLoader<?>) null).hashCode();
            return;
        }
        onError("2006");
    }

    protected abstract void onFinished(T unit);

    protected abstract void onUnitStart(T unit);

    /**
     * Handles a unit's failure. For the running unit it advances the waterfall at once; for any
     * other unit it only reports the failure.
     */
    public void onUnitFail(T unit, String reason) {
        int tempState;
        int parity;
        unit.markLoading();
        AdLog.log("onADFail : " + reason + " name : " + unit.getAdUnit());
        // Reference comparison; only a failure from the unit whose timeout is running moves the
        // waterfall on.
        if (this.currentUnit == unit) {
            tempState = ((stateLow | 97) << 1) - (stateLow ^ 97);
            stateHigh = tempState % 128;
            unit.reportEvent(this.context, reason, 1, this.config.getIdString(), this.adType);
            // A single-unit load has no fallback, so the failure ends it at once with the unit's
            // reason.
            if (this.units.size() == 1) {
                tempState = ((stateHigh | 103) << 1) - (stateHigh ^ 103);
                stateLow = tempState % 128;
                parity = tempState % 2;
                this.loading = false;
                onError(reason);
                return;
            }
            try {
                // Cancelling the pending timeout and queuing loadNext moves to the next unit
                // without waiting. Future.cancel returns false when the task has already run or
                // been cancelled, and then loadNext is not queued a second time.
                if (this.timeoutTask != null) {
                    tempState = ((stateLow | 41) << 1) - (stateLow ^ 41);
                    stateHigh = tempState % 128;
                    boolean cancelled;
                    if (tempState % 2 != 0) {
                        cancelled = this.timeoutTask.cancel(true);
                    } else {
                        cancelled = this.timeoutTask.cancel(false);
                    }
                    if (cancelled) {
                        LoadExecutor.execute(new Runnable() {
                            private static int unitLow;
                            private static int unitHigh = 1;

                            @Override
                            public void run() {
                                int step = unitLow + 119;
                                unitHigh = step % 128;
                                if (step % 2 == 0) {
                                    loadNext();
                                    int trap = 79 / 0;
                                } else {
                                    loadNext();
                                }
                            }
                        });
                        tempState = stateLow + 122 - 1;
                        stateHigh = tempState % 128;
                        if (tempState % 2 != 0) {
                        }
                    }
                }
            } catch (Exception e) {
                AdLog.log(e.toString());
            }
        } else {
            // A failure from a unit other than currentUnit, such as one that already timed out, is
            // only reported, with code 3.
            unit.reportEvent(this.context, reason, 3, this.config.getIdString(), this.adType);
            tempState = (stateHigh & 81) + (stateHigh | 81);
            stateLow = tempState % 128;
            if (tempState % 2 == 0) {
            }
        }
        // A failure of the unit that already won is still passed on as an error, even though the
        // load had finished.
        if (unit == this.loadedUnit) {
            onError(reason);
            tempState = ((stateLow | 53) << 1) - (stateLow ^ 53);
            stateHigh = tempState % 128;
            if (tempState % 2 != 0) {
            }
        }
        tempState = (stateHigh & 53) + (stateHigh | 53);
        stateLow = tempState % 128;
        parity = tempState % 2;
    }

    /**
     * Called when currentUnit's wait ends, by its timeout or by an early failure. It expires that
     * unit, reports "timeout" with code 2 and starts the next one, or ends the load when none is
     * left.
     */
    private void loadNext() {
        int tempState = stateHigh + 57;
        stateLow = tempState % 128;
        int parity = tempState % 2;
        try {
            // Once a unit has won, the remaining units are left untouched.
            if (loadedUnit != null) {
                tempState = (stateHigh ^ 13) + ((stateHigh & 13) << 1);
                stateLow = tempState % 128;
                parity = tempState % 2;
                AdLog.log("has loaded ignore else");
                return;
            }
            AdLog.log(this.currentUnit.getAdUnit() + " not ready try others");
            this.currentUnit.expire();
            this.currentUnit.reportEvent(this.context, "timeout", 2, this.config.getIdString(), this.adType);
            // Example with three units: after unit 2 times out, unitIndex is 3, so 3 >= 3 ends the
            // load with "2001".
            if (this.unitIndex >= this.units.size()) {
                onError("2001");
                this.loading = false;
            } else {
                this.currentUnit = this.units.get(this.unitIndex);
                this.currentUnit.setStartTime(System.currentTimeMillis());
                onUnitStart(this.currentUnit);
                tempState = this.unitIndex;
                // (x ^ 1) + ((x & 1) << 1) equals x + 1, so unitIndex moves on by one, for example
                // from 1 to 2.
                this.unitIndex = (tempState ^ 1) + ((tempState & 1) << 1);
                // Keeps one timeout pending for the running unit. onUnitFail cancels this same
                // task through timeoutTask.
                this.timeoutTask = LoadExecutor.schedule(new Runnable() {
                    private static int tickCount;

                    private static int tickSeed = 1;

                    @Override
                    public void run() {
                        int i = ((tickCount | 57) << 1) - (tickCount ^ 57);
                        tickSeed = i % 128;
                        if (i % 2 != 0) {
                            loadNext();
                        } else {
                            loadNext();
                            Object obj = null;
                            obj.hashCode();
                        }
                        i = tickCount + 47;
                        tickSeed = i % 128;
                        int i2 = i % 2;
                    }
                }, AdManager.loadTimeout, TimeUnit.SECONDS);
                tempState = ((stateLow | 81) << 1) - (stateLow ^ 81);
                stateHigh = tempState % 128;
                if (tempState % 2 != 0) {

                }
            }
            tempState = stateHigh + 52 - 1;
            stateLow = tempState % 128;
            parity = tempState % 2;
        } catch (Exception e) {
            // Exceptions are only logged, and loading keeps its current value.
            AdLog.log(e.toString());
        }
    }

}
