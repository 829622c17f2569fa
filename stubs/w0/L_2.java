// Stand-in for kotlinx.coroutines.Incomplete (a job state not yet final) under the shrinker's
// name.
package w0;

public interface L_2 extends kotlinx.coroutines.Incomplete {
}
