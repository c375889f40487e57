/*
 * Sets helpVisible on the owner action's player screen, on its own thread.
 */
package unnamed;

final class ShowHelpThread extends Thread {

	private final ShowHelpAction owner;

	ShowHelpThread(ShowHelpAction action) {
		owner = action;
	}

	public final void run() {
		ShowHelpAction.getPlayer(owner).helpVisible = true;
	}
}
