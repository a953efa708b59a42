package cn.elvetro.manga.logic;

/**
 * A background task of the video and animation screens.
 */
public class TaskInfo {
    public int taskId = 0;
    public String taskMessage = "";
    public String taskName = "";
    public String taskPath = "";
    public int taskState = 0;
    public int taskType = 0;
}
