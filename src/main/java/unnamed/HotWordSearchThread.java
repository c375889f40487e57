/*
 * Runs a follow-up search on a background thread for the result cell the user selected, then shows
 * the results unless the search set the global failure flag.
 */
package unnamed;

final class HotWordSearchThread extends Thread {
   private final SearchScreen screen;

   HotWordSearchThread(SearchScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      // The cell at [row][col] is used without its first character, e.g. a cell "#abc" becomes the
      // query "abc".
      this.screen.search(this.screen.hotWords[this.screen.focusIndex][this.screen.focusColumn].substring(1, this.screen.hotWords[this.screen.focusIndex][this.screen.focusColumn].length()), "s", 0, 10);
      if(!BaseScreen.cancelled) {
         this.screen.buildResults();
      }

   }
}
