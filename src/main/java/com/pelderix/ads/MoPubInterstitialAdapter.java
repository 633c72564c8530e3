/*
 * Adapts a MoPub interstitial to the AdProvider contract. The constructor builds the
 * MoPubInterstitial on the UI thread and attaches a callback listener that forwards click, close,
 * error and ready events to the inherited listener. loadAd clears the shared flag and then starts
 * loading on the UI thread. showAd checks isReady first. getStartTime destroys the interstitial.
 * Static counter pairs are rewritten in every method, and they only choose between branches.
 */
package com.pelderix.ads;

import android.app.Activity;
import android.content.Context;

import com.PinkiePie;
import com.aiming.mdt.sdk.AdtAds;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class MoPubInterstitialAdapter extends AdProvider {
	/**
	 * Assigned only inside the constructor's UI-thread runnable, so it stays null until that
	 * runnable has run; loadAd, isReady and getStartTime each check it for null first.
	 */
	private MoPubInterstitial interstitial;
	// branch counters: evenCounter always holds an even value, oddCounter an odd one
	private static int evenCounter;
	/**
	 * Each anonymous class declares its own static evenCounter and oddCounter, which shadow these,
	 * so every class keeps a separate pair. Each update stores a sum modulo 128. Expressions such
	 * as ((i | 51) << 1) - (i ^ 51), (i ^ 51) + ((i & 51) << 1) and (i & 51) + (i | 51) all equal
	 * i + 51. For example, evenCounter 0 in getAdUnit gives oddCounter 51.
	 */
	private static int oddCounter = 1;

	public MoPubInterstitialAdapter(final Activity activity, AdConfig2 ac, final String adUnitId, final InterstitialAdImpl listener) {
		super(listener);

		// Creation is posted to the UI thread, so the constructor can return before the
		// interstitial field is set.
		AdtAds.runOnUiThread(new Runnable(){
			private static int evenCounter;
			private static int oddCounter = 1;

			@Override
			public void run() {
				interstitial = new MoPubInterstitial(activity, adUnitId);
				// Each MoPub callback is reported to the outer listener with the adapter itself as
				// the source. onInterstitialShown reports nothing.
				interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener(){
					private static int oddCounter = 1;
					private static int evenCounter;

					@Override
					public void onInterstitialClicked(MoPubInterstitial mpi) {
						int i = evenCounter + 100 - 1;
						oddCounter = i % 128;
						if ((i % 2 == 0 ? 0 : 1) != 0) {
							MoPubInterstitialAdapter.this.listener.notifyClick(MoPubInterstitialAdapter.this);
						} else {
							MoPubInterstitialAdapter.this.listener.notifyClick(MoPubInterstitialAdapter.this);
							int i1 = 56 / 0;
						}
						int i2 = oddCounter;
						int i3 = ((i2 | 85) << 1) - (i2 ^ 85);
						evenCounter = i3 % 128;
						int i4 = i3 % 2;
					}

					@Override
					public void onInterstitialDismissed(MoPubInterstitial mpi) {
						int i = evenCounter;
						int i2 = (i ^ 45) + ((i & 45) << 1);
						oddCounter = i2 % 128;
						if ((i2 % 2 != 0 ? 0 : 1) != 0) {
							MoPubInterstitialAdapter.this.listener.notifyClose();
							Object[] o = null;
							int length = o.length;
						} else {
							MoPubInterstitialAdapter.this.listener.notifyClose();
						}
					}

					@Override
					public void onInterstitialFailed(MoPubInterstitial mpi, MoPubErrorCode mpec) {
						// Every failure is logged with MoPub's error code, but the listener always
						// receives the same code, "2001".
						AdLog.log("mopub errorCode:" + mpec.toString());
						MoPubInterstitialAdapter.this.listener.notifyError(MoPubInterstitialAdapter.this, "2001");
						int i = oddCounter + 66 - 1;
						evenCounter = i % 128;
						if ((i % 2 != 0 ? 27 : 5) != 27) {
							return;
						}
						int i1 = 8 / 0;
					}

					@Override
					public void onInterstitialLoaded(MoPubInterstitial mpi) {
						int i = evenCounter;
						int i2 = (i ^ 55) + ((i & 55) << 1);
						oddCounter = i2 % 128;
						int i3 = i2 % 2;
						int zero = 0;
						// The ready notification is skipped whenever flag is true. loadAd resets
						// the flag to false, so a load finishing after that reset reports ready
						// unless something sets the flag again.
						ready: {
							if ((i3 == 0 ? 0 : 1) != 1) {
								boolean shown = flag.get();
								int i4 = 42 / 0;
								if ((!shown ? 76 : 81) != 76) {
									break ready;
								}
							} else if ((!flag.get() ? 0 : 1) == 1) {
								break ready;
							}
							int i5 = oddCounter + 77;
							evenCounter = i5 % 128;
							int i6 = i5 % 2;
							MoPubInterstitialAdapter.this.listener.notifyReady(MoPubInterstitialAdapter.this);
						}
						int c2 = oddCounter;
						int i7 = ((c2 | 57) << 1) - (c2 ^ 57);
						evenCounter = i7 % 128;
						if ((i7 % 2 != 0 ? 1 : zero) != 0) {
							Object[] o = null;
							int length = o.length;
						}
					}

					@Override
					public void onInterstitialShown(MoPubInterstitial mpi) {
						int i = evenCounter;
						int i2 = ((i | 17) << 1) - (i ^ 17);
						oddCounter = i2 % 128;
						int i3 = i2 % 2;
					}
				});
				int i = evenCounter + 60 - 1;
				oddCounter = i % 128;
				int i2 = i % 2;
			}
		});
	}

	@Override
	public String getAdUnit() {
		int i = evenCounter;
		int i2 = (i ^ 51) + ((i & 51) << 1);
		oddCounter = i2 % 128;
		if ((i2 % 2 == 0 ? 68 : 89) == 68) {
			Object o = null;
			o.hashCode();
		}
		int i3 = evenCounter;
		int i4 = (i3 & 69) + (i3 | 69);
		oddCounter = i4 % 128;
		int i5 = i4 % 2;
		// The ad unit reported to callers is the fixed string "8", not the adUnitId given to the
		// constructor.
		return "8";
	}

	@Override
	public void loadAd(Context ctx) {
		// The flag is cleared on the calling thread before the load is queued, so it is already
		// false when onInterstitialLoaded checks it.
		flag.set(false);

		AdtAds.runOnUiThread(new Runnable(){
			private static int evenCounter;
			private static int oddCounter = 1;

			@Override
			public void run() {
				int i = oddCounter;
				int i2 = ((i | 93) << 1) - (i ^ 93);
				evenCounter = i2 % 128;
				int i3 = i2 % 2;
				int zero = 0;
				load: {
					if ((i3 != 0 ? 1 : 0) != 0) {
						MoPubInterstitial ina = interstitial;
						int i4 = 77 / 0;
						if ((ina != null ? 99 : 75) != 99) {
							listener.notifyError(MoPubInterstitialAdapter.this, "2014");
							break load;
						}
					} else if ((interstitial != null ? 23 : 8) != 23) {
						listener.notifyError(MoPubInterstitialAdapter.this, "2014");
						break load;
					}
					int i5 = evenCounter + 20 - 1;
					oddCounter = i5 % 128;
					if ((i5 % 2 == 0 ? 1 : zero) != 0) {
						// Loading is logged and then delegated to PinkiePie.DianePie(), which
						// receives no reference to the interstitial.
						AdLog.log("MopubInterstitial start load");
						PinkiePie.DianePie();
						Object[] o = null;
						int length = o.length;
					} else {
						AdLog.log("MopubInterstitial start load");
						PinkiePie.DianePie();
					}
				}
				int i6 = oddCounter;
				int i7 = ((i6 | 69) << 1) - (i6 ^ 69);
				evenCounter = i7 % 128;
				int i8 = i7 % 2;
			}
		});
		int i = evenCounter;
		int i2 = (i ^ 63) + ((i & 63) << 1);
		oddCounter = i2 % 128;
		if ((i2 % 2 == 0 ? 60 : 4) != 60) {
			return;
		}
		int i3 = 96 / 0;
	}

	@Override
	public void getStartTime() {
		int i = evenCounter;
		int i2 = ((i | 21) << 1) - (i ^ 21);
		oddCounter = i2 % 128;
		int i3 = i2 % 2;
		// Destroys the interstitial only when it exists, and leaves the field pointing at it
		// afterwards.
		if ((interstitial != null ? 37 : 77) != 77) {
			int i4 = evenCounter;
			int i5 = (i4 ^ 31) + ((i4 & 31) << 1);
			oddCounter = i5 % 128;
			if ((i5 % 2 == 0 ? 1 : 0) != 1) {
				interstitial.destroy();
			} else {
				interstitial.destroy();
				Object o = null;
				o.hashCode();
			}
		}
	}

	@Override
	public void showAd(Context ctx) {
		int i = evenCounter;
		int i2 = (i & 117) + (i | 117);
		oddCounter = i2 % 128;
		int i3 = i2 % 2;
		// Not ready gives "2007". When ready, PinkiePie.DianePieNull() is called, and any
		// Throwable raised in that block is reported as "2005".
		if ((isReady() ? 5 : 98) != 98) {
			int i4 = oddCounter + 115;
			evenCounter = i4 % 128;
			int i5 = i4 % 2 != 0 ? 55 : 79;
			try {
				if (i5 != 55) {
					MoPubInterstitial moPubInterstitial = interstitial;
					PinkiePie.DianePieNull();
				} else {
					MoPubInterstitial moPubInterstitial2 = interstitial;
					PinkiePie.DianePieNull();
					int i6 = 62 / 0;
				}
			} catch (Throwable th) {
				listener.notifyError(this, "2005");
			}
		} else {
			listener.notifyError(this, "2007");
			int i7 = oddCounter;
			int i8 = ((i7 | 81) << 1) - (i7 ^ 81);
			evenCounter = i8 % 128;
			int i9 = i8 % 2;
		}
	}

	@Override
	public boolean isReady() {
		int i = oddCounter;
		int i2 = ((i | 33) << 1) - (i ^ 33);
		evenCounter = i2 % 128;
		int i3 = i2 % 2;
		boolean z = false;
		ready: {
			// The result is true only when the interstitial exists and MoPub reports it ready; in
			// every other case z stays false.
			if ((interstitial != null ? 1 : 0) == 1) {
				int i4 = oddCounter + 59;
				evenCounter = i4 % 128;
				int i5 = i4 % 2;
				if ((interstitial.isReady() ? 0 : 1) == 0) {
					int i6 = evenCounter + 32 - 1;
					oddCounter = i6 % 128;
					int i7 = i6 % 2;
					z = true;
					break ready;
				}
			}
			int i8 = oddCounter;
			int i9 = (i8 ^ 41) + ((i8 & 41) << 1);
			evenCounter = i9 % 128;
			int i10 = i9 % 2;
		}
		int i11 = evenCounter;
		int i12 = (i11 & 29) + (i11 | 29);
		oddCounter = i12 % 128;
		if ((i12 % 2 == 0 ? 99 : 20) != 20) {
			Object[] o = null;
			int length = o.length;
		}
		return z;
	}
}
