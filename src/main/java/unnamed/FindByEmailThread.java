/*
 * Remembers the owner view's current page, switches it to page 4 and sets the find mode to "m".
 * It then moves the cursor back to 0.
 */
package unnamed;

final class FindByEmailThread extends Thread {
	  private final FindByEmailListener owner;
	    
	    FindByEmailThread(FindByEmailListener owner) {
	        this.owner = owner;
	    }
	    
	    @Override
	    public final void run() {
	    	FindByEmailListener.getScreen(this.owner).returnPage = FindByEmailListener.getScreen(this.owner).page;
	    	FindByEmailListener.getScreen(this.owner).page = 4;
	        LoginScreen.findMode = "m";
	        FindByEmailListener.getScreen(this.owner).focusIndex = 0;
	    }
	}
