package dn.library.utility.task;

import java.util.ArrayList;

public class TaskManager {

    /**
     * This task manager runs one task at a time and runs the next task when next() is called
     */
    private ArrayList<TaskHolder> mStack;

    public TaskManager() {
        mStack = new ArrayList<>();
    }

    /**
     * New holders go to the front and run at once only if the queue was empty, so the oldest sits
     * at the end.
     */
    public void runTask(TaskHolder holder) {
        mStack.add(0, holder);
        if (mStack.size() == 1) {
            mStack.get(0).getTask().run();
        }
    }

    /**
     * Drops the finished task at the end and starts the next oldest. Does nothing when the queue
     * is empty.
     */
    public void next() {
        if (mStack.size() > 0) {
            mStack.remove(mStack.size() - 1);

            if (mStack.size() > 0) {
                mStack.get(mStack.size() - 1).getTask().run();
            }
        }
    }

    public int getSize() {
        return mStack.size();
    }
}
