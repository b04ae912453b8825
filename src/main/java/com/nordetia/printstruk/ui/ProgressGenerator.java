package com.nordetia.printstruk.ui;

import android.os.Handler;
import android.os.Looper;

import com.dd.morphingbutton.impl.LinearProgressButton;

/**
 * Fills a LinearProgressButton in steps up to 100 while a print job is being sent, then calls the
 * listener so the caller can morph the button to its result.
 */
public class ProgressGenerator {

    public interface OnCompleteListener {
        void onComplete();
    }

    private static final int STEP = 10;
    private static final int STEP_DELAY_MS = 100;

    private final OnCompleteListener mListener;
    private int mProgress;

    public ProgressGenerator(OnCompleteListener listener) {
        mListener = listener;
    }

    public void start(final LinearProgressButton button) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Ten steps 100 ms apart reach 100 after about one second, whatever the print job
                // is doing. onComplete then runs on the main thread.
                mProgress += STEP;
                button.setProgress(mProgress);
                if (mProgress < 100) {
                    handler.postDelayed(this, STEP_DELAY_MS);
                } else {
                    mListener.onComplete();
                }
            }
        }, STEP_DELAY_MS);
    }
}
