package com.altatro.ting.ui.fragment;

class TagFragment$4$2 implements Runnable {
	final TagFragment$4 callback;

	TagFragment$4$2(TagFragment$4 callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		// On failure only the spinner stops; lists and adapters are left unchanged.
		callback.fragment.refreshLayout.setRefreshing(false);
	}
	
}
