package tasks;

public interface TaskListener {
    void onComplete(Task task);
}
