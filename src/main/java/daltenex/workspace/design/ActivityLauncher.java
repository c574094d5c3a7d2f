/*
 * Defers a start request until the shared interstitial helper finishes; the same activity and
 * intent are captured and used inside the callback.
 */
package daltenex.workspace.design;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {
	/**
	 * Starts the intent from the activity once the interstitial ad is done, or at once when no ad
	 * is ready.
	 */
	public static void launch(final Activity activity, final Intent intent) {
		AdLoader.interstitialHelper.show(new Runnable() {
			@Override
			public void run() {
				activity.startActivity(intent);
			}
		});
	}
}
