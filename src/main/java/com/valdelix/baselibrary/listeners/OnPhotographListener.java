/*
 * Callback with one method that receives a directory and a file name as separate strings.
 */
package com.valdelix.baselibrary.listeners;

public interface OnPhotographListener {
    void onSuccess(String storageDirectory, String fileName);
}
