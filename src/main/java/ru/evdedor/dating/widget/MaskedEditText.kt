/*
 * Extends the library's masked edit text with a one-shot callback for when a fixed number of
 * characters has been entered. A single watcher marks a text change as ready in onTextChanged, and
 * then afterTextChanged checks the full text length before calling onComplete.
 */
package ru.evdedor.dating.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

class MaskedEditText : br.com.sapereaude.maskedEditText.MaskedEditText {
  var onCompletedListener: OnCompletedListener? = null

  private val completedWatcher = object : TextWatcher {
    private var isReady = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    // For example, with length 10 a change that inserts 10 characters at once sets isReady, while
    // typing one character gives count 1 and clears it.
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      onCompletedListener?.let { listener ->
        isReady = count == listener.length
      }
    }

    override fun afterTextChanged(s: Editable?) {
      onCompletedListener?.let { listener ->
        if (!isReady) return
        // Reset before the check, so each ready change can trigger onComplete at most once.
        isReady = false
        // подстрахуемся и удостоверимся, что уже все вписали
        if (text.length == listener.length) listener.onComplete()
      }
    }
  }

  abstract class OnCompletedListener(val length: Int) {
    abstract fun onComplete()
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

  constructor(context: Context?) : super(context)

  constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

  /**
   * The watcher is attached only here, so a listener assigned straight to onCompletedListener is
   * never called.
   */
  fun addOnCompletedListener(onCompletedListener: OnCompletedListener) {
    this.onCompletedListener = onCompletedListener
    addTextChangedListener(completedWatcher)
  }
}
