/*
 * Tests behaviour that sits in shared base classes rather than in one screen. Three helpers make
 * it observable: a grid that counts reloads of its ads, an interstitial whose state and readiness
 * the test sets directly, and a Runnable that counts its runs. With the counter, a test can check
 * that a follow-up action runs exactly once. The remaining tests drive the audio receiver, Glide's
 * setup and a grid's recycler through Robolectric.
 */
package daltenex.workspace.design;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The parts every screen shares: the interstitial flow, Up, the audio receiver, Glide's set-up
 * and the grid's recycler.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * A grid that tells when it is asked to load its ads again.
	 */
	public static class WatchedGallery extends Gallery112823 {
		int adLoads;

		@Override
		public void onDelayedAdLoad() {
			super.onDelayedAdLoad();
			// Counted after super returns, so only completed reloads are recorded.
			adLoads++;
		}
	}

	/**
	 * An interstitial in a state and readiness the test sets.
	 */
	static class Interstitial extends InterstitialHelperBase {
		int state;
		boolean ready;

		/**
		 * Every other hook is fixed, so show depends only on these two fields.
		 */
		Interstitial(int state, boolean ready) {
			this.state = state;
			this.ready = ready;
		}

		@Override protected boolean isAvailableFor(Activity context) { return true; }
		@Override protected boolean isLoaded() { return ready; }
		@Override protected int getState() { return state; }
		@Override protected boolean isClosed() { return false; }
		@Override protected boolean isReady() { return ready; }
		@Override protected void load() { }
	}

	static class Counter implements Runnable {
		int runs;

		@Override
		public void run() {
			runs++;
		}
	}

	@Test
	public void aTapInAGridStartsTheViewerAtOnceAndTheGridLoadsItsAdsAgain() {
		WatchedGallery grid = Robolectric.buildActivity(WatchedGallery.class).setup().get();
		// Any thumbnail would do, because the test checks only the started class and the reload
		// count.
		Screens.thumbnail(grid, 2).performClick();

		assertEquals(Gallery112823_Content.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, grid.adLoads);
	}

	@Test
	public void theInterstitialRunsItsActionOnceWhereNoAdShowsOrTheAdEnds() {
		// For a disabled or cancelled ad, show runs the action straight away even though the ad is
		// ready.
		for (int state : new int[]{AdState.DISABLED, AdState.CANCELED}) {
			Counter action = new Counter();
			new Interstitial(state, true).show(action);
			assertEquals(1, action.runs);
		}
		Counter notReady = new Counter();
		// A completed but unready ad also runs the action itself, and show reports false.
		assertFalse(new Interstitial(AdState.COMPLETED, false).show(notReady));
		assertEquals(1, notReady.runs);

		Counter shown = new Counter();
		Interstitial ad = new Interstitial(AdState.COMPLETED, true);
		assertTrue(ad.show(shown));
		assertEquals(0, shown.runs);
		// An error finish while the state is still COMPLETED leaves the action waiting. Only
		// finishAd runs it, and a second finishAd does not run it again.
		ad.finishAdWithError();
		assertEquals(0, shown.runs);
		ad.finishAd();
		ad.finishAd();
		assertEquals(1, shown.runs);

		Counter failed = new Counter();
		ad.show(failed);
		// Once the state is FAILED, an error finish does run the waiting action.
		ad.state = AdState.FAILED;
		ad.finishAdWithError();
		assertEquals(1, failed.runs);
	}

	@Test
	public void upFromAGridOrAViewerOpensTheLauncherAboveNoOtherScreen() throws Exception {
		for (AndromoActivity screen : new AndromoActivity[]{Screens.grid(112824), Screens.viewer(112824, 0)}) {
			shadowOf(screen).clickMenuItem(android.R.id.home);
			Intent up = shadowOf(screen).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
			// CLEAR_TOP reuses a launcher already on the stack and removes every screen above it.
			assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		}
	}

	@Test
	public void onlyAPausedBroadcastEndsTheWaitAndKeepsItsItem() {
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();
		AudioItem earlier = new AudioItem();
		InterstitialHelperBase.lastAudioItem = earlier;
		// These are static fields, so each test sets them by hand to a known start.
		InterstitialHelperBase.awaitingAudio = true;

		// A Playing broadcast leaves both fields untouched.
		receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent("").putExtra("", "Playing"));
		assertTrue(InterstitialHelperBase.awaitingAudio);
		assertSame(earlier, InterstitialHelperBase.lastAudioItem);

		// The status and the item share one (hidden) extra name, so a broadcast that carries the
		// status carries no item beside it.
		Intent paused = new Intent("").putExtra("", "Paused");
		receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
		assertFalse(InterstitialHelperBase.awaitingAudio);
		assertSame(paused.getParcelableExtra(""), InterstitialHelperBase.lastAudioItem);
	}

	@Test
	public void glideAppliesTheModulesDecodeFormatWhenItStarts() {
		Glide glide = Glide.get(RuntimeEnvironment.getApplication());
		// getDecodeFormat is not public, so it is reached by reflection.
		assertEquals(DecodeFormat.PREFER_ARGB_8888, ReflectionHelpers.callInstanceMethod(glide, "getDecodeFormat"));
	}

	@Test
	public void aGridThatLeavesTheWindowLetsGoOfItsAdapter() throws Exception {
		RecyclerView recycler = (RecyclerView) Screens.grid(112825).findViewById(R.id.recycler);
		assertNotNull(recycler.getAdapter());

		((ViewGroup) recycler.getParent()).removeView(recycler);
		// Removing the view from its parent detaches it from the window, and by then the adapter
		// must be gone.
		assertNull(recycler.getAdapter());
	}
}
