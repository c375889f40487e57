package unnamed;

final class RedownloadTask extends Thread {
    private final DownloadScreen owner;

    RedownloadTask(DownloadScreen owner) {
        this.owner = owner;
    }

    public final void run() {
        AlertDialog.show("是否要重新下载任务?", "确认", "取消");
        if (AlertDialog.isConfirmed()) {
            // The selected task is read after removeTask but before removeAt frees its slot. It is
            // then re-added with the same fields and false as the last argument.
            DownloadScreen.getQueue(owner).removeTask(DownloadScreen.getQueue(owner).tasks[DownloadScreen.getSelected(owner)].url);
            DownloadTask task = DownloadScreen.getQueue(owner).tasks[DownloadScreen.getSelected(owner)];
            DownloadScreen.getQueue(owner).removeAt(DownloadScreen.getSelected(owner));
            DownloadScreen.getQueue(owner).addTask(task.id, task.path, task.name, task.artist, task.album, task.size, task.rate, task.quality, task.kind, false);
            Toast.show("重新下载", 50);
        }
    }
}
