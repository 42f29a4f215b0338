// Stand-in for Play Core tasks (not served here): told when a task completes.
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
