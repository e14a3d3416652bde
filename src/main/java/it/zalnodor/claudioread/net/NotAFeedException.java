/*
 * Checked exception with no fields. It signals its case by type alone.
 */
package it.zalnodor.claudioread.net;

public final class NotAFeedException extends Exception {
}
