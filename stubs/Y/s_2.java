// Stand-in for androidx.core's FontRequest under the shrinker's name; hands on to the served
// FontRequest (a).
package Y;

import java.util.List;

import androidx.core.provider.FontRequest;

public final class s_2 {
    public final FontRequest a;

    public s_2(String providerAuthority, String providerPackage, String query, List certificates) {
        this.a = new FontRequest(providerAuthority, providerPackage, query, certificates);
    }
}
