/*
 * Callback for components that are asked to release memory.
 */
package com.teltario.themeapp;

public interface ThemeStateChangedListener {

	/**
	 * Recycle memory
	 */
	void onRecycleMemory();
}
