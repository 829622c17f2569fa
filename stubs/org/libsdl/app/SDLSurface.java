// Stand-in for SDL's Java glue (org.libsdl.app.SDLSurface), which no registry serves:
// the engine's drawing surface, here a plain android.view.SurfaceView with no native side.
package org.libsdl.app;

import android.content.Context;
import android.view.SurfaceView;

public class SDLSurface extends SurfaceView {
    public SDLSurface(Context context) {
        super(context);
    }
}
