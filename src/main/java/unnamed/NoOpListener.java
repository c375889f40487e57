/*
 * A SyncCallback whose execute method does nothing.
 */
package unnamed;

final class NoOpListener implements SyncCallback {
	public final void execute() {
	}
}
