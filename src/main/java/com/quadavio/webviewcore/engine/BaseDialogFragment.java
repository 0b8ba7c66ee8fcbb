package com.quadavio.webviewcore.engine;

import android.app.DialogFragment;

/**
 * A dialog fragment that tells its owner when it is destroyed.
 */
public class BaseDialogFragment extends DialogFragment {

    private WebViewLifeCycleListener lifeCycleListener;

    public void setLifeCycleListener(WebViewLifeCycleListener listener) {
        lifeCycleListener = listener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lifeCycleListener != null) {
            lifeCycleListener.onDestroy();
        }
    }
}
