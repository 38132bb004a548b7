/*
 * Receives a NativeControl produced while native content is configured.
 */
package dn.library.news.model;

import dn.library.news.control.NativeControl;

public interface INativeConfig {

    void onResponseControl(NativeControl mControl);
}
