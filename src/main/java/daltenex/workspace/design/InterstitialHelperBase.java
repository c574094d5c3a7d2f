package daltenex.workspace.design;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
	boolean enabled = true;
	static Context appContext;
	private Runnable pendingAction;
	static AudioServiceReceiver audioReceiver;
	static android.support.v4.content.LocalBroadcastManager localBroadcast;
	static boolean awaitingAudio;
	static AudioItem lastAudioItem;

	/**
	 * Run the pending action (set by show()) if not null
	 * and set it to null.
	 */
	private void runPendingAction() {
		// Cleared after running, so one show() call runs its action at most once.
		if (pendingAction != null) {
			pendingAction.run();
			pendingAction = null;
		}
	}

	/**
	 * Get the helper's name.
	 *
	 * @return The actual name, or a message indicating that the name isn't implemented.
	 */
	public String getHelperName() {
		return "developer_forgot_about_this_one";
	}

	/**
	 * Check if an ad is available for the given activity.
	 *
	 * @param context   Current activity.
	 *
	 * @return True if it's available for the given activity, false if not.
	 */
	protected abstract boolean isAvailableFor(Activity context);

	/**
	 * Check if an ad is loaded.
	 *
	 * @return True if it's loading or loaded.
	 */
	protected abstract boolean isLoaded();

	/**
	 * Get the current ad state.
	 *
	 * @return Current ad state.
	 */
	protected abstract int getState();

	/**
	 * Check if an ad is closed.
	 *
	 * @return True if it's closed.
	 */
	protected abstract boolean isClosed();

	/**
	 * Check if an ad is ready to be shown.
	 *
	 * @return True if ready.
	 */
	protected abstract boolean isReady();

	/**
	 * Show the ad.
	 *
	 * @param onComplete Called when the ad completes.
	 *
	 * @return Whether or not the ad actually shows.
	 */
	public final boolean show(Runnable onComplete) {
		// Kept so finishAd or finishAdWithError can run it after the ad closes.
		pendingAction = onComplete;

		// Execution continues after this branch. The cleared action keeps the next check from
		// running it twice.
		if (getState() == AdState.DISABLED) {
			// Ad has been disabled
			runPendingAction();
			AdLoader.onInterstitialFinished();
		}

		// False means no ad shows and the caller's action has already run.
		boolean ret = isReady();
		if (!ret || getState() == AdState.CANCELED) {
			// If the ad isn't ready or has been canceled,
			// run the pending action.
			runPendingAction();
			AdLoader.onInterstitialFinished();
		}
		return ret && getState() != AdState.CANCELED;
	}

	/**
	 * Load the ad helper's interstitial ad.
	 */
	protected abstract void load();

	protected final void finishAd() {
		// The action runs only in the COMPLETED or FAILED state, but AdLoader is notified in every
		// state.
		if (getState() == AdState.COMPLETED || getState() == AdState.FAILED){
			runPendingAction();
		}
		AdLoader.onInterstitialFinished();
	}

	protected final void finishAdWithError() {
		if (getState() == AdState.FAILED) {
			runPendingAction();
		}
		AdLoader.onInterstitialFinished();
	}

	/**
	 * Broadcast receiver for playback status broadcasts.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && "".equals(intent.getAction())) {
				String name = intent.getStringExtra("");
				switch (PlaybackState.PlaybackStatus.valueOf(name)) {
					case Paused:
						// Remember the paused item if one is awaited.
						if (awaitingAudio) {
							lastAudioItem = intent.getParcelableExtra("");
							awaitingAudio = false;
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
