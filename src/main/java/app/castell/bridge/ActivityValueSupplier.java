/*
 * A zero-argument function whose result depends on the mode fixed at construction. Mode 0 reports
 * whether the activity has a match or a running game process. Mode 1 returns the activity's app
 * version. Any other mode builds a sync object from the activity's storage and cloud client. Mode
 * 2 builds a CloudMatchSync and hands it a mode-1 supplier. Other modes build a
 * MemoryCardOrderSync and hand it a mode-0 supplier. Those objects can then call back into the
 * same activity through these suppliers.
 */
package app.castell.bridge;

import com.velvorix.fmcastellmods.MainActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityValueSupplier implements Function0 {
    public final int mode;
    public final MainActivity activity;

    public ActivityValueSupplier(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        boolean ready = true;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                // The result is false only when matchId is null and no game process is running;
                // otherwise it is true.
                return activity.matchId == null && !activity.isGameProcessRunning() ? false : ready;
            case 1: {
                return activity.getAppVersion();
            }
            case 2: {
                AppStorage dirs = activity.dataStore;
                if (dirs == null) {
                    // This call always throws, so the following throw null is never reached and
                    // only lets the block end in a throw.
                    Intrinsics.throwUninitializedPropertyAccessException("datos");
                    throw null;
                }
                CloudClient cloud = activity.cloud;
                if (cloud == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("nube");
                    throw null;
                }
                ActivityValueSupplier valueSupplier = new ActivityValueSupplier(activity, 1);
                return new CloudMatchSync(dirs, cloud, valueSupplier);
            }
            default: {
                Object confirmTypes = MemoryCardOrderSync.confirmTypes;
                AppStorage dirs = activity.dataStore;
                if (dirs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("datos");
                    throw null;
                }
                CloudClient cloud = activity.cloud;
                if (cloud == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("nube");
                    throw null;
                }
                // The sync gets a mode-0 supplier so it can ask whether a match or game is active,
                // plus bridge callbacks of modes 0 and 1.
                ActivityValueSupplier valueSupplier = new ActivityValueSupplier(activity, 0);
                BridgeActionCallback bridgeZero = new BridgeActionCallback(activity, 0);
                BridgeActionCallback bridgeOne = new BridgeActionCallback(activity, 1);
                return new MemoryCardOrderSync(dirs, cloud, valueSupplier, bridgeZero, bridgeOne);
            }
        }
    }
}
