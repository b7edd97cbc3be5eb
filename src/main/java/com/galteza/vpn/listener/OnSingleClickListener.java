package com.galteza.vpn.listener;

import android.view.View;

/**
 * Ignores clicks that come sooner than mClickDeltaTime after the last accepted one
 */

public abstract class OnSingleClickListener implements View.OnClickListener {
    private long mClickTime = 0;
    protected long mClickDeltaTime = 600;

    @Override
    public void onClick(View v) {
        // The first click always passes because mClickTime starts at 0; later clicks need strictly
        // more than mClickDeltaTime ms (600 by default) since the last accepted one.
        if (System.currentTimeMillis() - mClickTime > mClickDeltaTime) {
            mClickTime = System.currentTimeMillis();
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
