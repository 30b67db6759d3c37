package app.update;

/** Thrown by a download that the user cancelled. */
public final class CancelledException extends RuntimeException {
}
