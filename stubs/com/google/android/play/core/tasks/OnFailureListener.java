/* Stand-in for Play Core's OnFailureListener (Play Core is not served here). */
package com.google.android.play.core.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
