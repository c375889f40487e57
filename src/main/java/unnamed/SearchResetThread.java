/*
 * Sets the shared download service type to "0" and the pending action to 3. It then starts the
 * owner's handler with a null argument.
 */
package unnamed;

final class SearchResetThread extends Thread
{
    private final SearchState owner;
    
    SearchResetThread(final SearchState owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        DownloadState.serviceType = "0";
        DownloadState.pendingAction = 3;
        this.owner.handler.start((String)null);
    }
}
