// Stand-in for androidx.core's ViewCompat.UnhandledKeyEventManager under the shrinker's name:
// views with listeners (a), captured keys (b), last pre-dispatched event (c), listening views (d).
package B;

import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class O_2 {
    public static final ArrayList d = new ArrayList();
    public WeakHashMap a;
    public SparseArray b;
    public WeakReference c;
}
