/*
 * Each child passes its own id, so one host can tell the loads apart.
 */
package com.rallerel.mglive.ui.entertainer;

/**
 * A child view part (fragment) tells its host that its load finished; id is the child's id.
 */
public interface LoadListener {
    void onLoadSuccess(int id);

    void onLoadError(int id);
}
