package ru.evdedor.dating.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

/**
 * Clears focus when the back key is released and leaves the key to standard back handling
 */

class EditTextBackCallback : EditText {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        var dispatched = false
        // A back release returns false, so the IME and activity still handle the key. Every other
        // key gets the default pre-IME handling and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // Focus is cleared from a posted runnable, so it happens after the current back
            // handling finishes. The handler uses the calling thread's looper.
            Handler().post(object : Runnable {
                override fun run() {
                    clearFocus()
                }
            })
        } else {
            dispatched = super.onKeyPreIme(keyCode, event)
        }
        return dispatched
    }
}
