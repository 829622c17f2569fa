// Stand-in for the androidx callback interface the shrinker merged into ModFiles' base (b, c).
package B;

public interface X {
    void b();

    void c();
}
