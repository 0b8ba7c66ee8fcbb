/*
 * Called by BaseDialogFragment after its own onDestroy has run.
 */
package com.quadavio.webviewcore.engine;

public interface WebViewLifeCycleListener {
    void onDestroy();
}
