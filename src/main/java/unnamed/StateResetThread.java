/*
 * Remembers the owner view's current mode, switches it to mode 4 and sets the search mode to "m".
 * It then moves the cursor back to 0.
 */
package unnamed;

final class StateResetThread extends Thread {
	  private final EmailBindListener owner;
	    
	    StateResetThread(EmailBindListener owner) {
	        this.owner = owner;
	    }
	    
	    @Override
	    public final void run() {
	    	EmailBindListener.getScreen(this.owner).returnPage = EmailBindListener.getScreen(this.owner).page;
	    	EmailBindListener.getScreen(this.owner).page = 4;
	        LoginScreen.findMode = "m";
	        EmailBindListener.getScreen(this.owner).focusIndex = 0;
	    }
	}
