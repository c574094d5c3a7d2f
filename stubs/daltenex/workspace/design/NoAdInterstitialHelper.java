package daltenex.workspace.design;

import android.app.Activity;

/**
 * Stand-in for the ad service's interstitial ad, which is not rebuilt here: no ad is ever loaded
 * or ready, so each action it is shown for runs at once.
 */
public class NoAdInterstitialHelper extends InterstitialHelperBase {
	@Override
	protected boolean isAvailableFor(Activity context) {
		return false;
	}

	@Override
	protected boolean isLoaded() {
		return false;
	}

	@Override
	protected int getState() {
		return AdState.FAILED;
	}

	@Override
	protected boolean isClosed() {
		return true;
	}

	@Override
	protected boolean isReady() {
		return false;
	}

	@Override
	protected void load() {
	}
}
