/*
 * Queued callback that holds a result's items, name, path, url and count and starts a
 * DeferredStartThread when it runs. That thread reads the values back through the static getters,
 * so the work happens off the thread that runs the callback.
 */
package unnamed;

import java.util.Vector;

final class DeferredStartTask implements SyncCallback {
   private final Vector items;
   private final String name;
   private final String path;
   private final String url;
   private final int count;

   DeferredStartTask(Vector items, String name, String path, String url, int count) {
      this.items = items;
      this.name = name;
      this.path = path;
      this.url = url;
      this.count = count;
   }

   /**
    * Returns at once; the captured values must stay unchanged until the thread has read them.
    */
   public final void execute() {
      (new DeferredStartThread(this)).start();
   }

   static Vector getItems(DeferredStartTask task) {
      return task.items;
   }

   static String getName(DeferredStartTask task) {
      return task.name;
   }

   static String getPath(DeferredStartTask task) {
      return task.path;
   }

   static String getUrl(DeferredStartTask task) {
      return task.url;
   }

   static int getCount(DeferredStartTask task) {
      return task.count;
   }
}
