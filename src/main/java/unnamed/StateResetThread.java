/*
 * Remembers the owner view's current mode, switches it to mode 4 and sets the search mode to "m".
 * It then moves the cursor back to 0.
 */
package unnamed;

final class StateResetThread extends Thread {
	  private final PlaybackState owner;
	    
	    StateResetThread(PlaybackState owner) {
	        this.owner = owner;
	    }
	    
	    @Override
	    public final void run() {
	    	this.owner.view.previousMode = this.owner.view.mode;
	    	this.owner.view.mode = 4;
	        AccountScreen2.searchMode = "m";
	        this.owner.view.cursor = 0;
	    }
	}
