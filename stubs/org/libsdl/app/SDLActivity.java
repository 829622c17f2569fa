// Stand-in for SDL's Java glue (org.libsdl.app.SDLActivity, SDL 3), which no registry serves.
// A plain android.app.Activity with SDL's layout and surface view; no native library is
// loaded (the engine, libmain, is a host not rebuilt here), so nothing reaches an engine.
// Only the members that CastellActivity uses.
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class SDLActivity extends Activity {
    public static boolean mBrokenLibraries;
    protected static ViewGroup mLayout;
    protected static SDLSurface mSurface;

    protected String[] getLibraries() {
        return new String[]{"SDL3", "main"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SDL would load getLibraries() here; the stand-in loads none, so none is broken.
        mSurface = new SDLSurface(this);
        mLayout = new RelativeLayout(this);
        mLayout.addView(mSurface);
        setContentView(mLayout);
    }

    /** Engine messages SDL does not know itself; false = not handled. */
    protected boolean onUnhandledMessage(int command, Object param) {
        return false;
    }
}
