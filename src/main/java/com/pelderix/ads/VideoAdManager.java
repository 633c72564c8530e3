/*
 * Coordinates loading and showing of video ads per placement id. load fetches the placement's list
 * of ad controllers, starts each one on the UI thread, and schedules a delayed readiness check;
 * the public callbacks onAdReady, onAdLoadFailed, onAdClicked and onAdFinished take each unit's
 * outcome. A placement becomes ready when notifyLoadSuccess picks the first loaded unit in list
 * order and records it in readyUnits, which fires the listener's onADReady once. show then plays
 * that unit and drops the placement from both unit maps, so the next load fetches fresh units. All
 * state lives in this singleton's maps keyed by placement id, and listener callbacks are skipped
 * while no listener is registered for that id.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.AdtAds;
import com.aiming.mdt.sdk.ad.videoad.VideoAdListener;
import com.aiming.mdt.sdk.ad.videoad.event.IVideoEvent;
import com.aiming.mdt.sdk.shell.AdConfigHelper;
import com.aiming.mdt.sdk.shell.LoadExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class VideoAdManager implements IVideoEvent {

    private static final String TAG = "bi";

    /**
     * The single shared instance; AdReadyRunnable reaches the unit maps through it rather than
     * holding its own reference.
     */
    private static final VideoAdManager INSTANCE = new VideoAdManager();

    private VideoAdManager() {
    }

    public static VideoAdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Controllers per placement in priority order: position in the list decides which loaded unit
     * notifyLoadSuccess picks. An entry stays until show or destroyAll removes it, so fetchUnits
     * does not request again meanwhile.
     */
    HashMap<String, List<BaseAdController>> unitsByPlacement = new HashMap<String, List<BaseAdController>>();
    /**
     * Request id given to the latest load per placement; when present, onAdFinished hands playback
     * to VideoAdService instead of calling the listener.
     */
    HashMap<String, String> requestIds = new HashMap<String, String>();
    /**
     * The unit chosen to be shown per placement; its presence is what stops later ready or failed
     * callbacks and the scheduled check from choosing again.
     */
    private Map<String, BaseAdController> readyUnits = new HashMap<String, BaseAdController>();
    private Map<String, VideoAdListener> listeners = new HashMap<String, VideoAdListener>();

    /**
     * Requests units only for a placement with no cached list; on missing shell config or an empty
     * result it reports 1001 or 2009 and stores nothing.
     */
    private void fetchUnits(Activity activity, String placementId) {
        if (unitsByPlacement.containsKey(placementId)) {
            return;
        }
        ShellConfig shellConfig = AdConfigHelper.getShellConfig(activity);
        if (shellConfig == null) {
            notifyListenerFail(placementId, "1001");
            return;
        }
        // This manager is passed to requestUnits so the controllers created for the placement are
        // tied to it.
        List<BaseAdController> u = AdManager.getInstance().requestUnits(activity, placementId, this);

        if (u != null && !u.isEmpty()) {
            for (int i = 0; i < u.size(); i++) {
                AdLog.debug(TAG, "unit index : " + u.get(i).getAdUnit());
            }
            // Save PlacementId and Ad Unit into HashMap
            unitsByPlacement.put(placementId, u);
        } else {
            notifyListenerFail(placementId, "2009");
        }
    }

    /**
     * Synchronized so the ready-callback path and the scheduled AdReadyRunnable cannot both
     * register a unit for the same placement.
     */
    private synchronized void notifyLoadSuccess(Context context, String placementId) {
        AdConfig2 pConfig = AdConfigHelper.getPById(placementId);
        if (pConfig == null) {
            AdLog.debug(VideoAdManager.TAG, "PId " + placementId + " match error");
            return;
        }
        BaseAdController unit = findReadyUnit(pConfig.getIdString());
        if (unit == null) {
            return;
        }
        PlacementInfo pInfo = new PlacementInfo();
        pInfo.setPlacementId(pConfig.getIdString());
        // Only the first success for a placement logs the 0/4 event, notifies the listener and
        // stores the unit; a repeat call just reports success again below.
        if (!readyUnits.containsKey(pConfig.getIdString())) {
            PlacementHelper.callLr(context, pInfo, "0", "4");
            if (listeners.get(pConfig.getIdString()) != null) {
                listeners.get(pConfig.getIdString()).onADReady(pConfig.getIdString());
            }
            readyUnits.put(pConfig.getIdString(), unit);
        }
        // Reached on every call with a loaded unit, including repeats for a placement that is
        // already ready.
        unit.reportEvent(context, "success", 0, pInfo.getPlacementId(), 2);
    }

    /**
     * Scans in list order, so with units [A, B] both loaded, A is returned; returns null when the
     * placement has no list or nothing is loaded.
     */
    private BaseAdController findReadyUnit(String placementId) {
        if (!unitsByPlacement.containsKey(placementId)) {
            return null;
        }
        List<BaseAdController> list = unitsByPlacement.get(placementId);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isLoaded()) { // first loaded unit is returned
                return list.get(i);
            }
        }
        return null;
    }

    private void notifyListenerFail(String placementId, String errorMsg) {
        if (listeners.get(placementId) != null) {
            listeners.get(placementId).onADFail(errorMsg);
        }
    }

    // True when every unit of the placement is either loaded or reports canShow.
    private synchronized boolean allUnitsFailed(String placementId) {
        // An empty list counts zero done units, which equals its size, so it yields true; an
        // unknown placement yields false.
        boolean result = false;
        if (unitsByPlacement.containsKey(placementId)) {
            List<BaseAdController> list = unitsByPlacement.get(placementId);
            int doneCount = 0;
            for (BaseAdController c : list) {
                if (c.isLoaded() || c.canShow()) {
                    doneCount++;
                }
            }
            if (doneCount == list.size()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 视频广告点击
     */
    public void onAdClicked(Context context, BaseAdController unit, String placementId) {
        // The click is dispatched and the listener told only when the placement id resolves to a
        // config; otherwise the method logs and stops.
        AdConfig2 p = AdConfigHelper.getPById(placementId);
        if (p != null) {
            AdEventHandler.getInstance().dispatchEvent(context, unit.getAdUnit(), placementId,
                    ClickTracker.shouldShow(p, 3));
        } else {
            AdLog.error("mPId " + placementId + " match erro");
            return;
        }
        AdLog.error("video ad " + unit.getAdUnit() + " click ");
        if (listeners.get(placementId) != null) {
            listeners.get(placementId).onADClick(p.getIdString());
        }
    }

    /**
     * 视频广告加载失败
     */
    public void onAdLoadFailed(Context context, BaseAdController unit, String errorMsg, String placementId) {
        // 存在一个可用的加载
        if (!readyUnits.isEmpty() && readyUnits.get(placementId) != null) {
            // A placement that already has a chosen unit ignores further failures.
            return;
        }

        AdConfig2 pConfig = AdConfigHelper.getPById(placementId);
        if (pConfig == null) {
            AdLog.debug(TAG, "PId " + placementId + " match erro");
            return;
        }
        if (unitsByPlacement.containsKey(pConfig.getIdString())) {
            // When every remaining unit is loaded or can show, a decision is forced now:
            // notifyLoadSuccess picks the first loaded unit, if any; otherwise the failed unit is
            // put back into the loading state.
            if (allUnitsFailed(pConfig.getIdString())) {
                notifyLoadSuccess(context, pConfig.getIdString());
            } else {
                unit.markLoading();
            }
            AdLog.debug(TAG, "ad fail msg:" + errorMsg);
            AdLog.debug(TAG,
                    "pld " + pConfig.getIdString() + " failed ads name "
                            + unit.getAdUnit() + " failed ads weight " + pConfig.getWeights() + " failed ads index " + unit.getSourceType());
            unit.reportEvent(context, "fail", 1, pConfig.getIdString(), 2);
            // The unit's own error text goes to the listener only when that unit reports ready for
            // the placement.
            if (unit.isReady(pConfig.getIdString())) {
                notifyListenerFail(placementId, errorMsg);
            }
            // With a single unit there is nothing to fall back on, so the listener also gets 2001.
            if (unitsByPlacement.get(pConfig.getIdString()).size() == 1) {
                notifyListenerFail(placementId, "2001");
            }
            return;
        }
        AdLog.debug(TAG, "PId " + placementId + " match erro unit name : " + unit.getAdUnit());
    }


    /**
     * 视频广告加载成功
     */
    public void onAdReady(Context context, BaseAdController unit, String placementId) {
        // As with failures, once a unit is chosen, later ready callbacks for the placement change
        // nothing.
        if (!readyUnits.isEmpty() && readyUnits.get(placementId) != null) {
            return;
        }

        AdConfig2 pConfig = AdConfigHelper.getPById(placementId);
        if (pConfig == null) {
            AdLog.debug(TAG, "PId " + placementId + " match erro");
            return;
        }
        PlacementInfo pinfo = new PlacementInfo();
        pinfo.setPlacementId(pConfig.getIdString());
        AdLog.debug(TAG, "video ad " + unit.getAdUnit() + " is ready");
        // A unit id of 0 is skipped for the per-unit 2 event.
        if (!TextUtils.equals(unit.getAdUnit(), "0")) {
            PlacementHelper.callLr(context, pinfo, unit.getAdUnit(), "2");
        }

        AdEventHandler.getInstance().onAdReady(context, unit.getAdUnit(), placementId);

        // Without a cached unit list there is nothing to mark or choose, so the method ends after
        // the event dispatch above.
        if (!unitsByPlacement.containsKey(pConfig.getIdString())) {
            AdLog.debug(TAG, "PId " + placementId + " match erro");
            return;
        }

        AdLog.debug(TAG,
                "pld " + placementId + " ready ads name " + unit.getAdUnit()
                        + " ready ads weight " + " ready ads index " + unit.getSourceType());
        // The top-priority unit wins at once. Example with [A, B, C]: B ready first is only marked
        // loaded; A ready later is marked and chosen, since findReadyUnit scans from the start.
        if (unitsByPlacement.get(pConfig.getIdString()).indexOf(unit) == 0) {
            // The first unit of the placement is ready.
            unit.markLoaded();
            notifyLoadSuccess(context, pConfig.getIdString());
        } else if (allUnitsFailed(pConfig.getIdString())) {
            // This unit is not marked loaded on this path, so it is chosen only if findReadyUnit
            // finds it loaded already; otherwise an earlier loaded unit is taken.
            notifyLoadSuccess(context, pConfig.getIdString());
        } else {
            // A lower-priority unit waits, loaded, until the first unit arrives, the others
            // settle, or the scheduled check fires.
            unit.markLoaded();
        }
    }


    /**
     * 视频广告播放完成
     */
    public void onAdFinished(Context context, String placementId, boolean isReward) {
        AdConfig2 pConfig = AdConfigHelper.getPById(placementId);
        if (pConfig == null) {
            return;
        }
        AdLog.debug(TAG, "ad Placement:" + pConfig.getIdString() + " finish");
        // A stored request id routes the finish through VideoAdService along with the listener and
        // reward flag; otherwise the listener receives onAdFinish directly.
        if (!requestIds.containsKey(pConfig.getIdString())) {
            if (listeners.get(pConfig.getIdString()) != null) {
                listeners.get(pConfig.getIdString()).onAdFinish(pConfig.getIdString(), isReward);
            }
        } else {
            VideoAdService.getInstance().playVideoAd(context, pConfig.getIdString(), requestIds.get(pConfig.getIdString()), listeners.get(pConfig.getIdString()), isReward);
        }

    }

    /**
     * Destroy and release all Unit.
     */
    @Override
    public void destroyAll(Context context) {
        if (unitsByPlacement == null) {
            return;
        }
        // Each non-null unit of each placement gets initAd before the maps are emptied.
        for (List<BaseAdController> units : unitsByPlacement.values()) {
            for (BaseAdController unit : units) {
                if (unit == null) {
                    continue;
                }
                unit.initAd(context);
            }
        }
        // The listeners map is cleared too, so setListener must be called again before the next
        // load.
        readyUnits.clear();
        listeners.clear();
        unitsByPlacement.clear();
    }

    @Override
    public VideoAdListener getListener(String placementId) {
        return listeners.get(placementId);
    }

    @Override
    public boolean isReady(String placementId) {
        // Requires both a chosen unit and that unit reporting ready for the placement; either
        // missing gives false.
        if (readyUnits != null) {
            if (readyUnits.containsKey(placementId)) {
                if (readyUnits.get(placementId).isReady(placementId)) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void load(final Activity activity, final String placementId, final String requestId) {
        // An already ready placement only repeats onADReady and starts no new work.
        if (isReady(placementId)) {
            if (listeners.get(placementId) != null) {
                listeners.get(placementId).onADReady(placementId);
            }
            return;
        }
        LoadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the LoadExecutor thread, so units are fetched off the caller's
                    // thread.
                    fetchUnits(activity, placementId);
                    PlacementInfo pInfo = new PlacementInfo();
                    pInfo.setWidth(0);
                    pInfo.setHeight(0);
                    pInfo.setPlacementId(placementId);
                    PlacementHelper.callLr(activity, pInfo, "0", "3");
                    // Any request id from an earlier load is dropped; a blank new one leaves none
                    // stored.
                    if (requestIds.containsKey(placementId)) {
                        requestIds.remove(placementId);
                    }
                    if (!TextUtils.isEmpty(requestId)) {
                        requestIds.put(placementId, requestId);
                    }
                    // Fresh tag for this load attempt; each unit gets it, and the scheduled check
                    // compares against it so a check left over from an earlier load does not act
                    // on units started by a newer one.
                    String adReadyRef = UUID.randomUUID().toString();
                    for (BaseAdController unit : unitsByPlacement.get(placementId)) {
                        if (unit == null) {
                            continue;
                        }
                        unit.reset();
                        unit.setStartTime(System.currentTimeMillis());
                        unit.setPlacementId(adReadyRef);
                        if (!TextUtils.equals(unit.getAdUnit(), "0")) {
                            PlacementHelper.callLr(activity, pInfo, unit.getAdUnit(), "1");
                        }
                        final BaseAdController unitToShow = unit;
                        // showAd is posted to the UI thread for each unit, so all units of the
                        // placement start in parallel.
                        AdtAds.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread.
                                unitToShow.showAd(activity);
                            }
                        });
                    }
                    // Ad Ready Checker
                    ShellConfig shellConfig = AdConfigHelper.getShellConfig(activity);
                    // The check runs after the shell config's interval in seconds, 20 when no
                    // config is available; an interval of 0 schedules no check.
                    int retryInterval = shellConfig == null ? 20 : shellConfig.getRetryInterval();
                    if (retryInterval != 0) {
                        LoadExecutor.schedule(new AdReadyRunnable(activity, placementId, adReadyRef),
                                retryInterval, TimeUnit.SECONDS);
                    }
                } catch (Throwable t) {
                    AdLog.error("load error", t);
                }
            }
        });
    }

    @Override
    public void onADFail(String placementId, String errorMsg) {
        if (listeners.get(placementId) != null) {
            listeners.get(placementId).onADFail(errorMsg);
        }
    }

    @Override
    public void setListener(String placementId, VideoAdListener listener) {
        listeners.put(placementId, listener);
    }

    @Override
    public void show(Activity activity, String placementId) {
        // Not ready, or no chosen unit below, both report 2007 to the listener.
        if (!isReady(placementId)) {
            notifyListenerFail(placementId, "2007");
            return;
        }
        AdLog.debug(TAG, "show ads : " + placementId);
        BaseAdController readyUnit = readyUnits.get(placementId);
        if (readyUnit != null) {
            AdLog.debug(TAG, "show ad : " + readyUnit.getAdUnit());
            // The chosen unit's loadAd is what plays it here, followed by a show event for the
            // placement.
            readyUnit.loadAd(activity);
            readyUnit.reportEvent(activity, "show", 5, placementId, 2);
            // Removing both entries forces the next load to fetch a new unit list and choose
            // again.
            unitsByPlacement.remove(placementId);
            readyUnits.remove(placementId);
        } else {
            notifyListenerFail(placementId, "2007");
        }
    }

    /**
     * Delayed check that lets a loaded lower-priority unit be chosen when higher-priority units
     * never settled before the retry interval.
     */
    static final class AdReadyRunnable implements Runnable {
        private Context context;
        private String placementId;
        /**
         * Holds the load's UUID tag, not a unit id; it is matched against each unit's
         * getPlacementId.
         */
        private String unitId;

        AdReadyRunnable(Context context, String placementId, String unitId) {
            this.context = context;
            this.placementId = placementId;
            this.unitId = unitId;
        }

        @Override
        public void run() {
            try {
                // Nothing to do when a unit of this placement is already ready.
                if (!VideoAdManager.getInstance().readyUnits.isEmpty()) {
                    if (VideoAdManager.getInstance().readyUnits.get(placementId) != null) {
                        return;
                    }
                }

                Map<String, List<BaseAdController>> unitsByPlacement = VideoAdManager.getInstance().unitsByPlacement;
                if (unitsByPlacement == null) {
                    return;
                }
                // Missing or empty lists, such as after show or destroyAll removed the placement,
                // end the check quietly.
                List<BaseAdController> units = VideoAdManager.getInstance().unitsByPlacement.get(placementId);
                if (units == null) {
                    return;
                }
                if (units.isEmpty()) {
                    return;
                }
                int size = units.size();
                for (int i = 0; i < size; i++) {
                    // The first unit that is loaded and carries this load's tag triggers
                    // notifyLoadSuccess, which still picks by list order among loaded units.
                    if (units.get(i).isLoaded() && TextUtils.equals(unitId, units.get(i).getPlacementId())) {
                        VideoAdManager.getInstance().notifyLoadSuccess(context, placementId);
                        return;
                    }
                }
            } catch (Exception ex) {
                AdLog.error("AdReadyRunnable error", ex);
            }
        }
    }
}
