/*
 * Empty OnPhotographListener; subclasses override onSuccess to act on a saved photo.
 */
package com.utils;

import com.valdelix.baselibrary.listeners.OnPhotographListener;

public class SimplePhotographListener implements OnPhotographListener {
    @Override
    public void onSuccess(String storageDirectory, String fileName) {
    }
}
