package it.zalnodor.claudioread.sync;

/**
 * Stateless marker; every Idle instance is equal to INSTANCE.
 */
public final class SyncState$Idle implements SyncState {
  public static final SyncState$Idle INSTANCE = new SyncState$Idle();

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    } else if (!(o instanceof SyncState$Idle)) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public final int hashCode() {
    // Fixed hash, consistent with equals treating all Idle instances as equal.
    return 1072327462;
  }

  @Override
  public final String toString() {
    return "Idle";
  }
}
