/*
 * Downloads a placement's queued resource URLs on a TaskExecutor thread and reports the outcome to
 * a TaskCallback. preload rejects a null queue or a null context at once with an error callback on
 * the caller's thread. Otherwise the runnable drains the queue, skips URLs already in the cache,
 * and stores the others under a name derived from the URL. It then reports success or error based
 * on how many downloads failed.
 */
package com.pelderix.ads;

import android.content.Context;
import android.text.TextUtils;

import com.aiming.mdt.sdk.util.FileUtil;

import java.net.URL;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PreloadTask {
	// state for the branch checks spread over the methods below
	private static int counter = 1;
	private static int cursor;

	/**
	 * Tolerates a null callback, so preload can run without anyone listening.
	 */
	private void notifySuccess(TaskCallback taskCallback, String placementId) {
		int i = cursor;
		int i2 = (i & 61) + (i | 61);
		counter = i2 % 128;
		if (taskCallback != null) {
			int i3 = counter;
			int i4 = ((i3 | 117) << 1) - (i3 ^ 117);
			cursor = i4 % 128;
			taskCallback.onSuccess(placementId);
			int i5 = cursor;
			int i6 = (i5 & 29) + (i5 | 29);
			counter = i6 % 128;
		}
	}

	private void notifyError(TaskCallback taskCallback, String placementId, String error) {
		int i = counter + 115;
		cursor = i % 128;
		if (i % 2 == 0) {
			if (taskCallback != null) {
				taskCallback.onError(placementId, error);
			}
		} else {
			Object[] objArr = null;
			int length = objArr.length;
			if (taskCallback != null) {
				taskCallback.onError(placementId, error);
			}
		}
		int i2 = cursor + 121;
		counter = i2 % 128;
		if (i2 % 2 == 0) {
			Object obj = null;
			obj.hashCode();
		}
	}

	public void preload(final Context context, final String placementId, final ConcurrentLinkedQueue<URL> urls, final TaskCallback taskCallback) {
		int i = cursor;
		int i2 = (i ^ 107) + ((i & 107) << 1);
		counter = i2 % 128;
		if (urls != null) {
			if (context == null) {
				int i3 = cursor;
				int i4 = (i3 ^ 77) + ((i3 & 77) << 1);
				counter = i4 % 128;
				if (i4 % 2 != 0) {
					notifyError(taskCallback, placementId, "empty context");
					return;
				}
				notifyError(taskCallback, placementId, "empty context");
				int i5 = 49 / 0;
				return;
			}
			TaskExecutor.execute(new Runnable() {
				private static int cursor = 1;
				private static int init;

				@Override
				public void run() {
					int i = init + 31;
					cursor = i % 128;
					// The size is captured before draining, because the failure threshold below
					// compares against the original count.
					int size = urls.size();
					int i2 = cursor;
					int i3 = (i2 ^ 81) + ((i2 & 81) << 1);
					init = i3 % 128;
					int failedCount = 0;
					while (urls.size() > 0) {
						int i4 = cursor;
						int i5 = (i4 & 27) + (i4 | 27);
						init = i5 % 128;
						URL url = urls.poll();
						// only files that are not cached yet get downloaded
						if (!CacheVerifier.existsInCache(context, url.toString())) {
							int i6 = cursor + 33;
							init = i6 % 128;
							String fileName;
							// Placement-less URLs get a -preload suffix on the hashed name;
							// placement URLs use the bare hash.
							if (TextUtils.isEmpty(placementId)) {
								int i7 = init + 57;
								cursor = i7 % 128;
								if (i7 % 2 != 0) {
									fileName = DigestUtil.hashUtf8(url.toString()).concat("-preload");
								} else {
									fileName = DigestUtil.hashUtf8(url.toString()).concat("-preload");
									int i8 = 16 / 0;
								}
								int i9 = cursor;
								int i10 = (i9 ^ 107) + ((i9 & 107) << 1);
								init = i10 % 128;
							} else {
								fileName = DigestUtil.hashUtf8(url.toString());
							}
							// A null result from downloadFile counts as one failure; the loop
							// keeps going with the next URL.
							if (CacheDownloader.getInstance().downloadFile(url, FileUtil.getRootFile(context), fileName) == null) {
								int i11 = init + 97;
								cursor = i11 % 128;
								failedCount++;
							}
						}
						int i12 = cursor + 115;
						init = i12 % 128;
					}
					// Fails once at least half of the URLs failed, using integer division.
					// Examples: 5 URLs with 2 failures gives 2>=2, an error; 4 URLs with 1 failure
					// gives 1<2, success; 1 URL with 1 failure gives 1>=0, an error. No failures,
					// including an empty queue, always means success.
					if (failedCount > 0 && failedCount >= size / 2) {
						PreloadTask.this.notifyError(taskCallback, placementId, "res download error");
					} else {
						int i13 = cursor + 113;
						init = i13 % 128;
						PreloadTask.this.notifySuccess(taskCallback, placementId);
					}
					int i14 = cursor + 111;
					init = i14 % 128;
				}
			});
			int i3 = cursor;
			int i4 = (i3 & 63) + (i3 | 63);
			counter = i4 % 128;
			return;
		}
		int i3 = cursor + 65;
		counter = i3 % 128;
		notifyError(taskCallback, placementId, "empty url");
		int i4 = counter;
		int i5 = ((i4 | 11) << 1) - (i4 ^ 11);
		cursor = i5 % 128;
	}

	/**
	 * AdCore implements this interface to free its task slot and inform the placement's listener.
	 */
	public interface TaskCallback {
		void onError(String placementId, String error);

		void onSuccess(String placementId);
	}
}
