/*
 * Holds one optional LoadCallback, through which subclasses report load states to their screen.
 */
package com.draradex.whitecard.ui.base;

import androidx.lifecycle.ViewModel;

/**
 * Java, so that callers can use both vm.setLoadCallback(cb) and vm.loadCallback = cb.
 */
public class BaseViewModel extends ViewModel {

    public interface LoadCallback {
        void loadState(int state);
    }

    private LoadCallback loadCallback;

    public LoadCallback getLoadCallback() {
        return loadCallback;
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Does nothing while no callback is set, so states reported before a screen sets one are lost.
     */
    protected void proceessLoadStatus(int state) {
        if (loadCallback != null) {
            loadCallback.loadState(state);
        }
    }
}
