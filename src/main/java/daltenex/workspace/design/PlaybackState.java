/*
 * Holds the playback status enum and nothing else.
 */
package daltenex.workspace.design;

/**
 * States of the audio playback that InterstitialHelperBase.AudioServiceReceiver hears of.
 */
public class PlaybackState {
	public enum PlaybackStatus {
		Playing,
		Paused,
		Stopped
	}
}
