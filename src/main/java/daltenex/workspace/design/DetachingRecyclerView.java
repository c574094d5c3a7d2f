/*
 * Keeps a RecyclerView from holding its adapter once it is detached: when the view leaves the
 * window, the adapter is set to null.
 */
package daltenex.workspace.design;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(final Context context) {
        super(context);
    }


    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int style) {
        super(context, attrs, style);
    }


    @Override
    public void onDetachedFromWindow() {
        // The superclass detach runs first. The true argument to swapAdapter also removes and
        // recycles the views currently shown.
        super.onDetachedFromWindow();

        // Release the adapter once the view leaves the window
        swapAdapter(null, true);
    }
}
