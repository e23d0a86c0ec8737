/*
 * It only holds a reference to the Task, which clear drops; nothing here reads the Task.
 */
package app.task;

/**
 * Holds a faulted Task until its error is observed.
 */
class UnobservedErrorNotifier {
    private Task<?> task;

    UnobservedErrorNotifier(Task<?> task) {
        this.task = task;
    }

    /**
     * The error was observed: the Task is no longer held.
     */
    void clear() {
        task = null;
    }
}
