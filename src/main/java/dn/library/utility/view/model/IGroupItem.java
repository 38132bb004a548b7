/*
 * Lets a list item report its header group and its column span.
 */
package dn.library.utility.view.model;

public interface IGroupItem {
    long getHeaderId();
    int getColSpan();
}
