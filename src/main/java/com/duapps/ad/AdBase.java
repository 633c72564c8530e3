/*
 * Abstract ad base with a callback for load, impression, click, close and error.
 */
package com.duapps.ad;

public abstract class AdBase implements AdContract {

	public interface AdCallback {
		void onLoaded();

		void onImpression();

		void onClicked();

		void onClosed();

		void onError(MraidState status);
	}
}
