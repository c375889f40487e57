package unnamed;

/**
 * Runs the search for the term typed into the keyword box off the event thread, then shows the
 * first result page unless the search was cancelled.
 */
final class SearchThread extends Thread {
   private final KeywordCommandListener listener;

   SearchThread(KeywordCommandListener listener) {
      this.listener = listener;
   }

   public final void run() {
      SearchScreen host = KeywordCommandListener.getHost(this.listener);
      host.search(host.keyword, "s", 0, 10);
      if(!BaseScreen.cancelled) {
         host.buildResults();
      }

   }
}
