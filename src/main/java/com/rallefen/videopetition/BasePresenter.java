/*
 * Presenter contract whose only hook, start, begins the presenter's work.
 */
package com.rallefen.videopetition;

public interface BasePresenter {
	void start();
}
