// Stand-in for MaskedEditText (br.com.sapereaude.maskedEditText): an EditText that formats what is
// typed by a mask given in the layout, e.g. app:mask="(###)###-####", where each
// app:char_representation character (default '#') takes one typed character and the others are
// shown as they are. getRawText() gives the typed characters without the mask. Without a mask it
// is a plain EditText.
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {

    private String mask;
    private char charRepresentation = '#';
    /** The typed characters, one per filled mask placeholder. */
    private final StringBuilder raw = new StringBuilder();
    private boolean formatting;
    /** Raw range replaced by the change under way, and the raw characters it brings. */
    private int rawStart;
    private int rawEnd;
    private String inserted = "";

    public MaskedEditText(Context context) {
        super(context);
        init(null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MaskedEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("mask".equals(name)) {
                    mask = attrValue(attrs, i);
                } else if ("char_representation".equals(name)) {
                    String value = attrValue(attrs, i);
                    if (value != null && !value.isEmpty()) charRepresentation = value.charAt(0);
                }
            }
        }
        addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (formatting || mask == null) return;
                rawStart = Math.min(placeholdersBefore(start), raw.length());
                rawEnd = Math.min(placeholdersBefore(start + count), raw.length());
                // Deleting only mask characters (backspace after a ')') deletes the typed one before them.
                if (after == 0 && rawStart == rawEnd && rawStart > 0) rawStart--;
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (formatting || mask == null) return;
                inserted = toRaw(s.subSequence(start, start + count), start);
            }

            @Override public void afterTextChanged(Editable s) {
                if (formatting || mask == null) return;
                raw.replace(rawStart, rawEnd, inserted);
                int max = placeholdersBefore(mask.length());
                if (raw.length() > max) raw.setLength(max);
                String formatted = format();
                if (!formatted.contentEquals(s)) {
                    formatting = true;
                    s.replace(0, s.length(), formatted);
                    formatting = false;
                }
                Selection.setSelection(s, Math.min(positionAfter(rawStart + inserted.length()), s.length()));
            }
        });
        // Text set by the layout before the watcher existed.
        if (mask != null && getText().length() > 0) setText(getText().toString());
    }

    /** A string attribute's value, following a reference to a string resource. */
    private String attrValue(AttributeSet attrs, int index) {
        String value = attrs.getAttributeValue(index);
        if (value != null && value.startsWith("@")) {
            return getContext().getString(attrs.getAttributeResourceValue(index, 0));
        }
        return value;
    }

    public String getRawText() {
        return mask == null ? getText().toString() : raw.toString();
    }

    private boolean isPlaceholder(int maskIndex) {
        return mask.charAt(maskIndex) == charRepresentation;
    }

    /** Number of placeholders among the first end mask characters. */
    private int placeholdersBefore(int end) {
        int n = 0;
        for (int i = 0; i < Math.min(end, mask.length()); i++) {
            if (isPlaceholder(i)) n++;
        }
        return n;
    }

    /**
     * The typed characters of text inserted at position start of the shown text: a character that
     * matches the mask character where it lands (pasted "(916)...") is part of the mask, not typed.
     */
    private String toRaw(CharSequence text, int start) {
        StringBuilder out = new StringBuilder();
        int maskIndex = start;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (maskIndex < mask.length() && !isPlaceholder(maskIndex) && c == mask.charAt(maskIndex)) {
                maskIndex++;
                continue;
            }
            while (maskIndex < mask.length() && !isPlaceholder(maskIndex)) maskIndex++;
            out.append(c);
            maskIndex++;
        }
        return out.toString();
    }

    /** The raw characters put into the mask, up to the last one typed. */
    private String format() {
        StringBuilder out = new StringBuilder();
        int r = 0;
        for (int i = 0; i < mask.length() && r < raw.length(); i++) {
            out.append(isPlaceholder(i) ? raw.charAt(r++) : mask.charAt(i));
        }
        return out.toString();
    }

    /** Position in the shown text just after the first n raw characters. */
    private int positionAfter(int n) {
        if (n == 0) return 0;
        int seen = 0;
        for (int i = 0; i < mask.length(); i++) {
            if (isPlaceholder(i) && ++seen == n) return i + 1;
        }
        return mask.length();
    }
}
