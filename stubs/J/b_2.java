// Stand-in for emoji2's flatbuffers metadata table under the shrinker's name: position (a),
// vtable start (b), vtable size (c) and buffer (d).
package J;

import java.nio.ByteBuffer;

public final class b_2 {
    public int a;
    public int b;
    public int c;
    public ByteBuffer d;
}
