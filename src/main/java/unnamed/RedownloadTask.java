package unnamed;

final class RedownloadTask extends Thread {
    private final RedownloadFinishedListener owner;

    RedownloadTask(RedownloadFinishedListener owner) {
        this.owner = owner;
    }

    public final void run() {
        AlertDialog.show("是否要重新下载任务?", "确认", "取消");
        if (AlertDialog.isConfirmed()) {
            // The selected task is read after deleteFile but before removeFinished frees its slot. It is
            // then re-added with the same fields and false as the last argument.
            RedownloadFinishedListener.getManager(owner).deleteFile(RedownloadFinishedListener.getManager(owner).finishedTasks[RedownloadFinishedListener.getSelected(owner)].path);
            DownloadTaskInfo task = RedownloadFinishedListener.getManager(owner).finishedTasks[RedownloadFinishedListener.getSelected(owner)];
            RedownloadFinishedListener.getManager(owner).removeFinished(RedownloadFinishedListener.getSelected(owner));
            RedownloadFinishedListener.getManager(owner).addTaskChecked(task.url, task.name, task.typeName, task.artist, task.id, task.roadIds, task.state, task.type, task.index, false);
            Toast.show("重新下载", 50);
        }
    }
}
