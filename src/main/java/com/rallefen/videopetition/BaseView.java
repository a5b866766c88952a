/*
 * View contract through which a view receives its presenter of type T.
 */
package com.rallefen.videopetition;

public interface BaseView<T> {
    void setPresenter(T presenter);
}
