/*
 * ONLINE_ONLY makes runAsync skip the task and show a toast when offline.
 */
package dn.library.utility.task;

public enum TaskType {
    ONLINE_ONLY, NORMAL
}
