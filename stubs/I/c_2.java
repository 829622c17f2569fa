// Stand-in for emoji2's signature reader from API 28 under the shrinker's name; hands on to
// PackageManager's signing info.
package I;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public final class c_2 extends F0.c_2 {
    public c_2(int kind) {
        super(kind);
    }

    @Override
    public Signature[] b(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo.getApkContentsSigners();
    }
}
