/*
 * Layout kinds a RecyclerAdapter is built for; the two vertical kinds get width fitting.
 */
package dn.library.utility.view.model;

public enum RecyclerType {
    HORIZONTAL,
    VERTICAL,
    VERTICAL_HEADER,
    GRID
}
