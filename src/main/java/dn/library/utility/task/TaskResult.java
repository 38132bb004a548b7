/*
 * Chooses whether Task delivers the parsed data or a success flag.
 */
package dn.library.utility.task;

public enum TaskResult {
	DATA, BOOLEAN
}
