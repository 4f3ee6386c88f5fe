/*
 * Stand-in for the Millennial Media ad SDK's banner and full-screen ad view, which is not
 * rebuilt here. It is a plain View: it fetches and shows no ad, and never calls its listener by
 * itself.
 */
package com.millennialmedia.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {
	public interface MMAdListener {
		void MMAdCachingCompleted(MMAdView mmAdView, boolean success);

		void MMAdClickedToNewBrowser(MMAdView mmAdView);

		void MMAdClickedToOverlay(MMAdView mmAdView);

		void MMAdFailed(MMAdView mmAdView);

		void MMAdOverlayLaunched(MMAdView mmAdView);

		void MMAdRequestIsCaching(MMAdView mmAdView);

		void MMAdReturned(MMAdView mmAdView);
	}

	private MMAdListener listener;

	/** Inflated from a layout. */
	public MMAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MMAdView(Context context, String apid, String adType, boolean option,
			Hashtable<String, String> metaValues) {
		super(context);
	}

	public void setListener(MMAdListener listener) {
		this.listener = listener;
	}

	public MMAdListener getListener() {
		return listener;
	}

	public void fetch() {
	}

	public void callForAd() {
	}

	public void display() {
	}
}
