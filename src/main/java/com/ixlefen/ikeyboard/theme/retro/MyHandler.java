/*
 * Runs on the main thread's message loop and turns timer-posted codes into splash-screen updates:
 * 291 shows the next loading image, 292 advances progress up to a random cap unless loading has
 * ended, and 293 and 294 advance it with no cap check.
 */
package com.ixlefen.ikeyboard.theme.retro;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class MyHandler extends Handler {

    /**
     * Held weakly so that queued messages don't keep a closed activity alive; once the reference
     * is cleared, every message is ignored.
     */
    WeakReference<SplashActivity> wActivity;

    public MyHandler(SplashActivity mActivity) {
        wActivity = new WeakReference<SplashActivity>(mActivity);
    }

    @Override
    public void handleMessage(Message msg) {
        SplashActivity mActivity = wActivity.get();
        if (mActivity != null) {
            if (msg.what == 291) {
                if (mActivity.currentImgIndex >= mActivity.imageIds.length) {
                    mActivity.currentImgIndex = 0;
                }
                mActivity.mAnimImageView.setImageResource(mActivity.imageIds[mActivity.currentImgIndex++]);
            }
            if (msg.what == 292 && mActivity.currentProgress <= SplashActivity.RDMPROGRESS && !mActivity.isEndLoad) {
                mActivity.setProgressBar();
            }
            if (msg.what == 293 || msg.what == 294) {
                mActivity.setProgressBar();
            }
        }
    }
}
