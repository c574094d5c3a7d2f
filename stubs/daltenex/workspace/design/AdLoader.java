package daltenex.workspace.design;

import android.widget.LinearLayout;

import daltenex.workspace.design.ads.AdPlacement;

/**
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and leaves every ad
 * container empty. It keeps the screen that last asked for an ad, so that screen loads its ads
 * again once an interstitial is over, and it holds the app's interstitial helper.
 */
public final class AdLoader {
	static final InterstitialHelperBase interstitialHelper = new NoAdInterstitialHelper();
	private static AndromoActivity lastActivity;

	/**
	 * Loads the banner into the container of the screen.
	 */
	public static void loadAd(AndromoActivity activity, LinearLayout container) {
		lastActivity = activity;
	}

	/**
	 * Loads the banner for the placement into the container of the screen.
	 */
	public static void loadAd(AndromoActivity activity, LinearLayout container, AdPlacement placement) {
		loadAd(activity, container);
	}

	public static void onInterstitialFinished() {
		if (lastActivity != null) {
			lastActivity.onDelayedAdLoad();
		}
	}
}
