/*
 * A callback that receives the position of the tab just selected.
 */
package dn.library.utility.view.model;

public interface ITabChangedListener {
    void onTabChangedTo(int pos);
}
