// Stand-in for kotlinx-coroutines' main dispatcher under the shrinker's name (a); hands on to
// Dispatchers.getMain() (kotlinx-coroutines-android on Android's main looper).
package B0;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.MainCoroutineDispatcher;

public final class o_2 {
    public static final MainCoroutineDispatcher a = Dispatchers.getMain();

    private o_2() {
    }
}
