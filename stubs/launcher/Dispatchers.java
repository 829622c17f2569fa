// Stand-in for kotlinx.coroutines.Dispatchers under a made-up name (IO); hands on to it.
package launcher;

import kotlinx.coroutines.CoroutineDispatcher;

public final class Dispatchers {
    public static final CoroutineDispatcher IO = kotlinx.coroutines.Dispatchers.getIO();

    private Dispatchers() {
    }
}
