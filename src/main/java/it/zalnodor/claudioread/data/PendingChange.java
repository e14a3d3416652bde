/*
 * Immutable record of an article id, a kind and a boolean. Equality and hashing use all three
 * fields.
 */
package it.zalnodor.claudioread.data;

public final class PendingChange {
    public final long articleId;
    public final String kind;
    public final boolean value;

    public PendingChange(long articleId, String kind, boolean value) {
        this.articleId = articleId;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PendingChange) {
                PendingChange other = (PendingChange) obj;
                // The kind must be non-null on this side, or equals throws.
                return articleId == other.articleId && kind.equals(other.kind)
                        && value == other.value;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Computed as ((id hash × 31 + kind hash) × 31) + the value hash. Boolean.hashCode gives
        // 1231 for true and 1237 for false.
        return Boolean.hashCode(value) + (Long.hashCode(articleId) * 31 + kind.hashCode()) * 31;
    }

    @Override
    public String toString() {
        return "PendingChange(articleId=" + articleId + ", kind=" + kind + ", value=" + value + ")";
    }
}
