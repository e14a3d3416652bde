package it.zalnodor.claudioread.sync;

/**
 * The synchronizer's state.
 */
public interface SyncState {}
