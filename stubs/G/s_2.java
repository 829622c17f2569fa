// Stand-in for androidx.core's TextViewCompat.OreoCallback under the shrinker's name: an
// ActionMode.Callback that hands every call on to the wrapped one.
package G;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public final class s_2 implements ActionMode.Callback {
    private final ActionMode.Callback callback;

    /**
     * androidx.core keeps the TextView to recompute process-text menu items in
     * onPrepareActionMode; this stub drops it.
     */
    public s_2(ActionMode.Callback callback, TextView textView) {
        this.callback = callback;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return callback.onCreateActionMode(mode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return callback.onPrepareActionMode(mode, menu);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return callback.onActionItemClicked(mode, item);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        callback.onDestroyActionMode(mode);
    }
}
