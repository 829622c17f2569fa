// Stand-in for emoji2's DefaultEmojiCompatConfig signature reader under the shrinker's name (b =
// a package's signatures); hands on to PackageManager.
package F0;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class c_2 {
    public c_2(int kind) {
    }

    public Signature[] b(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
    }
}
