package unnamed;

public enum TaskState {
    RUNNING, DONE
}
