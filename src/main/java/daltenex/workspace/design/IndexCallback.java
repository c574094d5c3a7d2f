/*
 * Declares the single callback through which a tapped index entry is reported by position.
 */
package daltenex.workspace.design;

/**
 * Told which entry of an index was tapped.
 */
public interface IndexCallback {
	void onIndexChanged(int position);
}
