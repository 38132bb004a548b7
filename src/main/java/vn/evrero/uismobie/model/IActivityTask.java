/*
 * Declares two getters, one for a LayoutInflater and one for a ProgressView.
 */
package vn.evrero.uismobie.model;

import android.view.LayoutInflater;

import dn.library.utility.view.ProgressView;

public interface IActivityTask {
	public LayoutInflater getInflater();

	public ProgressView getProgressView();
}
