/*
 * Has one placement, CONTENT.
 */
package daltenex.workspace.design.ads;

/**
 * Where on a screen an ad is shown.
 */
public enum AdPlacement {
	CONTENT
}
