package ru.evdedor.dating.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * Input view for chat interface<br/>
 * Notifies a listener when the back key is pressed before the IME handles it
 */
@Deprecated
public class ChatInputView extends EditText {

    private View.OnClickListener mListener;

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackListener(View.OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the up event is handled, so the listener runs once per back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && this.mListener != null) {
            mListener.onClick(this);
        }
        // Returning false leaves the back key to the IME as well, so the keyboard still closes;
        // the listener is only notified.
        return false;
    }

}
