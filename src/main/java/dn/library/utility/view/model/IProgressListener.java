/*
 * A callback pair that shows and hides a progress indicator.
 */
package dn.library.utility.view.model;

public interface IProgressListener {
    void show();
    void hide();
}
