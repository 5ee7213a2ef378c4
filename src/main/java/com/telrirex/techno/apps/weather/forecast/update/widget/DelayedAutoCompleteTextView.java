/*
 * Auto-complete text view that debounces filtering. Each performFiltering call cancels any queued
 * message and posts a new one carrying the text, delayed by mAutoCompleteDelay. Only the last edit
 * in a quiet period reaches the real filter, through DelayHandler and superPerformFiltering.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.lang.ref.WeakReference;

public class DelayedAutoCompleteTextView extends AutoCompleteTextView {
    private static final int MESSAGE_TEXT_CHANGED = 100;
    /**
     * Delay in milliseconds. It is read each time a message is posted, so a change applies from
     * the next edit.
     */
    private int mAutoCompleteDelay = 1000;

    private final DelayHandler messageHandler= new DelayHandler(this);

    public DelayedAutoCompleteTextView(Context context) {
        super(context);
    }

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr,
                                       int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void superPerformFiltering(CharSequence text, int keyCode) {
            super.performFiltering(text, keyCode);
    }


    public void setAutoCompleteDelay(int autoCompleteDelay) {
        mAutoCompleteDelay = autoCompleteDelay;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
            messageHandler.removeMessages(MESSAGE_TEXT_CHANGED);
            // obtainMessage(what, obj) leaves arg1 at 0, so the deferred filter always receives
            // keyCode 0.
            messageHandler.sendMessageDelayed(messageHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text),
                    mAutoCompleteDelay);
    }

    /**
     * The handler is static and holds the view weakly, so a queued message does not keep the view
     * alive. If the view has been collected, the message is dropped.
     */
    private static class DelayHandler extends Handler {
        private final WeakReference<DelayedAutoCompleteTextView> textView;

        public DelayHandler(DelayedAutoCompleteTextView textView) {
            this.textView = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            DelayedAutoCompleteTextView view = textView.get();
            if (view != null) {
                view.superPerformFiltering((CharSequence) msg.obj, msg.arg1);
            }
        }
    }
}
