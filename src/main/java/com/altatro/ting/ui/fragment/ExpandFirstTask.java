/*
 * Runnable posted by scheduleExpandFirst that expands the fragment's group 0, if it exists.
 */
package com.altatro.ting.ui.fragment;

class ExpandFirstTask implements Runnable {
	private final CustomizedListFragment fragment;

	ExpandFirstTask(CustomizedListFragment customizedListFragment) {
		this.fragment = customizedListFragment;
	}

	@Override
	public void run() {
		this.fragment.expandGroup(0);
	}
}
