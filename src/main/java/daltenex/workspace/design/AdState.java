/*
 * Four distinct int constants, zero through three, compared as plain ints instead of an enum.
 */
package daltenex.workspace.design;

/**
 * The states of an interstitial ad that InterstitialHelperBase acts on.
 */
public final class AdState {
	public static final int DISABLED = 0;
	public static final int CANCELED = 1;
	public static final int COMPLETED = 2;
	public static final int FAILED = 3;
}
