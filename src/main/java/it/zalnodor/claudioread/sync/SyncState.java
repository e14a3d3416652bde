/*
 * Models the synchronizer as one of three states: the Idle and Running singletons, and a Failed
 * value carrying the exception that ended a run. Idle and Running compare equal to any instance of
 * their own class and return fixed hash codes, so equality stays consistent with hashing.
 */
package it.zalnodor.claudioread.sync;

/**
 * The synchronizer's state.
 */
public interface SyncState {
  final class Idle implements SyncState {
    public static final Idle INSTANCE = new Idle();

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      } else if (!(o instanceof Idle)) {
        return false;
      } else {
        return true;
      }
    }

    @Override
    public final int hashCode() {
      return 1072327462;
    }

    @Override
    public final String toString() {
      return "Idle";
    }
  }

  final class Running implements SyncState {
    public static final Running INSTANCE = new Running();

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      } else if (!(o instanceof Running)) {
        return false;
      } else {
        return true;
      }
    }

    @Override
    public final int hashCode() {
      return -372813523;
    }

    @Override
    public final String toString() {
      return "Running";
    }
  }

  final class Failed implements SyncState {
    /**
     * Equality, hash and text all go through this exception, so a null error makes equals and
     * hashCode throw NullPointerException.
     */
    public final Exception error;

    public Failed(Exception error) {
      this.error = error;
    }

    @Override
    public final boolean equals(Object o) {
      if (this != o) {
        if (o instanceof Failed) {
          Failed other = (Failed) o;
          // Two failures are equal only when their exceptions are equal under the exception's own
          // equals.
          if (this.error.equals(other.error)) {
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
}
