// Stand-in for AndroidTagView's TagView (co.lujun.androidtagview): one tag of a TagContainerLayout,
// a label followed by a cross that removes it.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TagView extends LinearLayout {

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    private final TextView label;
    private final TextView cross;
    private OnTagClickListener listener;

    public TagView(Context context, String text) {
        super(context);
        setOrientation(HORIZONTAL);
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE0E0E0);
        background.setCornerRadius(12 * dp);
        setBackground(background);
        setPadding((int) (10 * dp), (int) (4 * dp), (int) (6 * dp), (int) (4 * dp));

        label = new TextView(context);
        label.setTextColor(0xFF212121);
        label.setText(text);
        label.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onTagClick(getPosition(), getText());
            }
        });
        label.setOnLongClickListener(new OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                if (listener != null) listener.onTagLongClick(getPosition(), getText());
                return true;
            }
        });
        addView(label);

        // The cross is always shown, with fixed colours and padding, whereas in AndroidTagView the
        // container's settings choose these and the cross appears only when it is enabled there.
        cross = new TextView(context);
        cross.setTextColor(0xFF212121);
        cross.setText("\u00D7");
        cross.setPadding((int) (6 * dp), 0, (int) (4 * dp), 0);
        cross.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) listener.onTagCrossClick(getPosition());
            }
        });
        addView(cross);
    }

    public String getText() {
        return label.getText().toString();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    void setTypeface(Typeface typeface) {
        label.setTypeface(typeface);
        cross.setTypeface(typeface);
    }

    /** Index of this tag in its container. */
    private int getPosition() {
        return ((ViewGroup) getParent()).indexOfChild(this);
    }
}
