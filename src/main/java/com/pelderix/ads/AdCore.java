/*
 * Keeps per-placement queues of resource URLs and per-placement result listeners, and hands each
 * queue to a PreloadTask when startPendingTasks runs. addUrls and addPreloadUrls fill urlQueues,
 * and registerListener stores one listener per placement. startPendingTasks drains the queues
 * while the network is available and pendingCount leaves a free slot. The task reports back
 * through onSuccess or onError, which free the slot and pass true or false to the placement's
 * listener. When the device is offline, notifyError reports to the listener and removeTask drops
 * both the queue and the listener of that placement.
 */
package com.pelderix.ads;

import android.app.Application;
import android.text.TextUtils;

import com.aiming.mdt.sdk.util.IOUtil;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdCore implements PreloadTask.TaskCallback {
	// state for the branch checks spread over the methods below
	private static int cursor = 1;
	/**
	 * Created when the class loads; with the private constructor, this is the one instance that
	 * getInstance returns.
	 */
	private static final AdCore instance = new AdCore();
	private static int counter;
	/**
	 * Counts preload tasks started by startPendingTasks and not yet reported back through
	 * onSuccess or onError; startPendingTasks compares it against the slot limit.
	 */
	private AtomicInteger pendingCount = new AtomicInteger(0);
	/**
	 * Pending URL queues keyed by placement id; the empty-string key collects the URLs from
	 * addPreloadUrls. A queue is taken out of this map before it is handed to a PreloadTask.
	 */
	private Map<String, ConcurrentLinkedQueue<URL>> urlQueues = new ConcurrentHashMap();
	/**
	 * One listener per placement id, kept until removeTask drops it.
	 */
	private volatile Map<String, ResultListener> listeners = new HashMap();

	/**
	 * onResult carries the outcome of a finished preload task; onError carries the error string
	 * when startPendingTasks finds the network unavailable.
	 */
	public interface ResultListener {
		void onError(String error);

		void onResult(boolean ready);
	}

	static {
		int i = cursor + 121;
		counter = i % 128;
		if (i % 2 != 0) {
			Object obj = null;
			obj.hashCode();
		}
	}

	private AdCore() {
	}

	public static AdCore getInstance() {
		int i = counter;
		int i2 = ((i | 75) << 1) - (i ^ 75);
		cursor = i2 % 128;
		AdCore adCore;
		if (i2 % 2 != 0) {
			adCore = instance;
		} else {
			adCore = instance;
			int length = ((Object[]) null).length;
		}
		return adCore;
	}

	/**
	 * Reports the error to the placement's listener, then clears its queue and listener. With no
	 * listener registered, nothing is reported and the queue stays for a later start.
	 */
	private void notifyError(String placementId, String error) {
		int i = cursor + 47;
		counter = i % 128;
		if (this.listeners.get(placementId) == null) {
			int i2 = cursor;
			int i3 = (i2 ^ 1) + ((i2 & 1) << 1);
			counter = i3 % 128;
			return;
		}
		this.listeners.get(placementId).onError(error);
		removeTask(placementId);
	}

	/**
	 * The first listener for a placement wins: later calls for the same id are ignored until
	 * removeTask clears the entry.
	 */
	void registerListener(String adPlacementId, ResultListener listener) {
		int i = counter + 23;
		cursor = i % 128;
		if (i % 2 == 0) {
			Object existing = this.listeners.get(adPlacementId);
			int length = ((Object[]) null).length;
			if (existing != null) {
				return;
			}
		} else if (this.listeners.get(adPlacementId) != null) {
			return;
		}
		this.listeners.put(adPlacementId, listener);
		int i2 = cursor + 75;
		counter = i2 % 128;
	}

	/**
	 * Frees a slot by decrementing pendingCount first, so a task with an empty id or with no
	 * listener still releases its slot. The listener is told true and stays registered.
	 */
	@Override
	public void onSuccess(String adPlacementId) {
		int i = cursor + 111;
		counter = i % 128;
		this.pendingCount.decrementAndGet();
		if (!TextUtils.isEmpty(adPlacementId)) {
			int i2 = cursor;
			int i3 = (i2 ^ 117) + ((i2 & 117) << 1);
			counter = i3 % 128;
			ResultListener resultListener = this.listeners.get(adPlacementId);
			if (resultListener != null) {
				int i4 = counter + 5;
				cursor = i4 % 128;
				resultListener.onResult(true);
			}
		}
		int i5 = cursor;
		int i6 = (i5 & 101) + (i5 | 101);
		counter = i6 % 128;
	}

	/**
	 * Same slot accounting as onSuccess, but the listener gets onResult(false); the error text
	 * goes only to the log, not to the listener.
	 */
	@Override
	public void onError(String adPlacementId, String error) {
		AdLog.log(" onTaskError  placementId is : " + adPlacementId + " error:" + error);
		this.pendingCount.decrementAndGet();
		if (!TextUtils.isEmpty(adPlacementId)) {
			int i = cursor;
			int i2 = (i ^ 11) + ((i & 11) << 1);
			counter = i2 % 128;
			ResultListener resultListener = this.listeners.get(adPlacementId);
			if (resultListener != null) {
				int i3 = counter;
				int i4 = (i3 & 17) + (i3 | 17);
				cursor = i4 % 128;
				resultListener.onResult(false);
			}
		}
		int i5 = cursor;
		int i6 = (i5 & 103) + (i5 | 103);
		counter = i6 % 128;
		if (i6 % 2 == 0) {
			return;
		}
		int i7 = 80 / 0;
	}

	/**
	 * Queues URLs under the empty placement id. PreloadTask then names their files with a -preload
	 * suffix, and the callbacks skip the listener lookup for that id.
	 */
	public void addPreloadUrls(Set<URL> urls) {
		int i = counter + 125;
		cursor = i % 128;
		addUrls("", urls);
		int i2 = counter + 5;
		cursor = i2 % 128;
	}

	void removeTask(String placementId) {
		int i = cursor + 49;
		counter = i % 128;
		if (this.urlQueues.get(placementId) != null) {
			int i2 = cursor;
			int i3 = (i2 & 85) + (i2 | 85);
			counter = i3 % 128;
			this.urlQueues.remove(placementId);
		}
		if (this.listeners.get(placementId) != null) {
			int i4 = counter;
			int i5 = (i4 & 13) + (i4 | 13);
			cursor = i5 % 128;
			if (i5 % 2 != 0) {
				this.listeners.remove(placementId);
			} else {
				this.listeners.remove(placementId);
				Object obj = null;
				obj.hashCode();
			}
		}
	}

	/**
	 * Appends to the placement's existing queue or to a new one. The Set removes duplicates only
	 * within one call, so the same URL added in two calls is queued twice.
	 */
	void addUrls(String placementId, Set<URL> urls) {
		int i = cursor;
		int i2 = (i & 89) + (i | 89);
		counter = i2 % 128;
		ConcurrentLinkedQueue<URL> queue = this.urlQueues.get(placementId);
		if (queue == null) {
			queue = new ConcurrentLinkedQueue<>();
			int i3 = cursor;
			int i4 = ((i3 | 71) << 1) - (i3 ^ 71);
			counter = i4 % 128;
		}
		queue.addAll(urls);
		// Putting back an existing queue changes nothing; a new queue becomes visible to
		// startPendingTasks only once it holds all the URLs.
		this.urlQueues.put(placementId, queue);
		int i5 = cursor;
		int i6 = (i5 & 33) + (i5 | 33);
		counter = i6 % 128;
		if (i6 % 2 == 0) {
			return;
		}
		Object obj = null;
		obj.hashCode();
	}

	/**
	 * Walks the placement ids once and stops early in three cases: no Application (nothing
	 * happens), network unavailable (the current placement gets notifyError and the method
	 * returns), or no free task slot. Exceptions are logged, not rethrown.
	 */
	public void startPendingTasks() {
		int i = counter + 71;
		cursor = i % 128;
		noApplication: {
			finished: {
				Exception error;
				failed: {
					Application application;
					Iterator<String> iterator;
					try {
						if (i % 2 != 0) {
							application = AdInfoProvider.getApplication();
							if (application == null) {
								break noApplication;
							}
						} else {
							application = AdInfoProvider.getApplication();
							int i2 = 24 / 0;
							if (application == null) {
								break noApplication;
							}
						}
						// ConcurrentHashMap iterators are weakly consistent, so removing and
						// re-putting entries inside the loop below raises no
						// ConcurrentModificationException.
						iterator = this.urlQueues.keySet().iterator();
					} catch (Exception e) {
						error = e;
						break failed;
					}
					while (true) {
						try {
							if (!iterator.hasNext()) {
								break finished;
							}
						} catch (Exception e) {
							error = e;
							break;
						}
						int i3 = cursor;
						int i4 = (i3 ^ 73) + ((i3 & 73) << 1);
						counter = i4 % 128;
						int i5 = i4 % 2;
						String placementId;
						offline: {
							noQueue: {
								try {
									if (i5 != 0) {
										placementId = iterator.next();
										boolean isNetworkUnavailable = IOUtil.isNetworkUnavailable(application);
										Object obj = null;
										obj.hashCode();
										if (isNetworkUnavailable) {
											break offline;
										}
									} else {
										placementId = iterator.next();
										if (IOUtil.isNetworkUnavailable(application)) {
											break offline;
										}
									}
									// Removing the queue before the task starts gives the task
									// sole ownership, and a later addUrls for this id starts a
									// fresh queue. A null here means another caller already took
									// the queue, and the loop moves on to the next id.
									ConcurrentLinkedQueue<URL> queue = this.urlQueues.remove(placementId);
									if (queue == null) {
										break noQueue;
									}
									// at most five preload tasks run at once
									if (this.pendingCount.get() <= 4) {
										// Example: with four tasks pending the check passes, the
										// count becomes five and the task starts. The next
										// placement sees five, gets its queue put back, and the
										// call returns.
										this.pendingCount.incrementAndGet();
										new PreloadTask().preload(application, placementId, queue, this);
										continue;
									}
									// no free slot: keep the queue for a later call
									this.urlQueues.put(placementId, queue);
								} catch (Exception e) {
									error = e;
									break;
								}
								int i6 = counter + 39;
								cursor = i6 % 128;
								if (i6 % 2 != 0) {
									return;
								}
								Object obj = null;
								obj.hashCode();
								return;
							}
							int i7 = cursor + 77;
							counter = i7 % 128;
							continue;
						}
						int i8 = cursor;
						int i9 = (i8 ^ 27) + ((i8 & 27) << 1);
						counter = i9 % 128;
						try {
							if (i9 % 2 != 0) {
								// Only the first placement met while offline receives this error
								// string; the method returns right after, leaving the other queues
								// for a later call.
								notifyError(placementId, "1004");
								Object obj = null;
								obj.hashCode();
							} else {
								notifyError(placementId, "1004");
							}
						} catch (Exception e) {
							error = e;
							break;
						}
						int i10 = cursor + 55;
						counter = i10 % 128;
						if (i10 % 2 == 0) {
							return;
						}
						int i11 = 69 / 0;
						return;
					}
				}
				// An exception from the map, the network check or a task start ends the walk here;
				// queues not yet reached stay for the next call.
				AdLog.logError("ResWorker startTask error : ", error);
			}
			int i12 = counter;
			int i13 = ((i12 | 115) << 1) - (i12 ^ 115);
			cursor = i13 % 128;
			return;
		}
		int i14 = counter;
		int i15 = (i14 & 61) + (i14 | 61);
		cursor = i15 % 128;
		if (i15 % 2 == 0) {
			int length = ((Object[]) null).length;
		}
	}
}
