package it.zalnodor.claudioread.sync;

/**
 * Stateless marker for a sync in progress; any Running instance equals INSTANCE.
 */
public final class SyncState$Running implements SyncState {
  public static final SyncState$Running INSTANCE = new SyncState$Running();

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof SyncState$Running)) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public final int hashCode() {
    // Constant hash, so all Running instances, equal under equals, hash alike.
    return -372813523;
  }

  @Override
  public final String toString() {
    return "Running";
  }
}
