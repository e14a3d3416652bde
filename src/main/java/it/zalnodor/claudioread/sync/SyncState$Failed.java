package it.zalnodor.claudioread.sync;

/**
 * Failure state carrying the exception that ended a sync; error must be non-null because equals
 * and hashCode dereference it.
 */
public final class SyncState$Failed implements SyncState {
  public final Exception error;

  public SyncState$Failed(Exception error) {
    this.error = error;
  }

  @Override
  public final boolean equals(Object o) {
    if (this != o) {
      if (o instanceof SyncState$Failed) {
        SyncState$Failed syncStateFailed = (SyncState$Failed) o;
        // Unless the exception type overrides equals, two Failed states are equal only when they
        // hold the same exception instance.
        if (this.error.equals(syncStateFailed.error)) {
          return true;
        }
      }
      return false;
    } else {
      return true;
    }
  }

  @Override
  public final int hashCode() {
    return this.error.hashCode();
  }

  @Override
  public final String toString() {
    return "Failed(error=" + this.error + ")";
  }
}
