/*
 * Carries the outcome of a card-collection edit: the edited bytes, a JSON array of per-card
 * outcomes, and two counters.
 */
package app.castell.bridge;

import org.json.JSONArray;

public final class ApplyResult {
    public final byte[] data;
    public final JSONArray results;
    public final long stars;
    public final long copies;

    public ApplyResult(byte[] bArr, long j, long j2, JSONArray jSONArray) {
        this.data = bArr;
        this.copies = j;
        this.stars = j2;
        this.results = jSONArray;
    }
}
