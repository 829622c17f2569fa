// Stand-in for androidx.core's KeyEventDispatcher.Component under the shrinker's name (d =
// superDispatchKeyEvent).
package B;

import android.view.KeyEvent;

public interface m_2 {
    boolean d(KeyEvent event);
}
