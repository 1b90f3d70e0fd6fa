/*
 * Lets the user send a super like with an optional short message to the user given to create().
 * The title names that user, and a resource boolean picks whether the image-and-close block or the
 * small close button shows. The send button dismisses the dialog and hands the typed text to the
 * listener.
 */
package ru.evdedor.dating.ui.fragments.dialog

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.beeline.oneplusone.client.R

import ru.evdedor.dating.db.HeartUser
import ru.evdedor.dating.widget.SuperLikeButton

class SuperLikeButtonDialogFragment : MainDialogFragment() {
    /**
     * Set only through create(); when null, the title is formatted with a null name.
     */
    private var user: HeartUser? = null

    companion object {
        fun create(listener: SuperLikeButton.OnClickListener?, user: HeartUser): MainDialogFragment {
            val fragment = SuperLikeButtonDialogFragment()
            fragment.listener = listener
            fragment.user = user
            return fragment
        }
    }

    /**
     * When null, send still dismisses, but the typed text goes nowhere.
     */
    private var listener: SuperLikeButton.OnClickListener? = null

    @BindView(R.id.name)
    lateinit var name: TextView

    @BindView(R.id.message)
    lateinit var message: EditText

    @BindView(R.id.imageAndCloseLayout)
    lateinit var imageAndCloseLayout: View

    @BindView(R.id.closeButtonSmall)
    lateinit var closeButtonSmall: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog_Resizable)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_super_like_button, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        ButterKnife.bind(this, view)
        name.text = getString(R.string.super_like_dialog_title, user?.name)
        message.imeOptions = EditorInfo.IME_ACTION_DONE
        // A raw input type changes what the keyboard is told without changing the field's own line
        // handling, and with IME_ACTION_DONE this lets the keyboard offer a Done key.
        message.setRawInputType(InputType.TYPE_CLASS_TEXT)

        val enabledBigScreen = resources.getBoolean(R.bool.enable_big_send_super_like)

        // Exactly one of the two close controls is visible, and both only dismiss the dialog.
        if (enabledBigScreen) {
            imageAndCloseLayout.visibility = View.VISIBLE
            closeButtonSmall.visibility = View.GONE
        } else {
            imageAndCloseLayout.visibility = View.GONE
            closeButtonSmall.visibility = View.VISIBLE
        }
    }

    @OnClick(R.id.send_button)
    fun onSendClick() {
        analyticsManager.click_send_short_message()
        dismissAllowingStateLoss()
        // An empty field is still passed on, as an empty string.
        listener?.onClick(message.text.toString())
    }

    @OnClick(R.id.close_button)
    fun onClose() {
        dismissAllowingStateLoss()
    }


    @OnClick(R.id.closeButtonSmall)
    fun onCloseSmall() {
        dismissAllowingStateLoss()
    }
}
