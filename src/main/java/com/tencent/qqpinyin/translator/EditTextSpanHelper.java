/*
 * Keeps an underlined composing region inside an EditText. replaceWithComposing inserts text
 * carrying a shared marker span with composing flags, and clearComposing strips that marking. On
 * its next call, replaceWithComposing looks for the marker in the EditText's content: if the
 * marker is present it replaces the marker's range, and otherwise it replaces the current
 * selection.
 */
package com.tencent.qqpinyin.translator;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.widget.EditText;

public class EditTextSpanHelper {

    /**
     * One instance is shared by every EditText, and markRange finds it by identity (==), so no
     * other span can take its place.
     */
    private static Object marker = new SpanMarker();

    /**
     * Rebuilding the text from a plain String drops every remaining span, not only composing ones,
     * while setTextKeepState keeps the selection. Empty content is left as it is.
     */
    public static void clearComposing(EditText view) {
        Editable content = view.getEditableText();

        removeComposingSpans(content);

        if (content != null && content.length() > 0) {
            view.setTextKeepState(content.toString());
        }
    }

    public static void replaceWithComposing(EditText view, CharSequence text, int newCursorPosition) {
        Editable content = view.getEditableText();

        // Both values are -1 when the marker is not in the content; the swap below then leaves
        // them at -1, and the check after it still catches that case.
        int start = getMarkerStart(content);
        int end = getMarkerEnd(content);

        if (end < start) {
            int t = end;
            end = start;
            start = t;
        }

        if (start == -1 || end == -1) {
            start = view.getSelectionStart();
            end = view.getSelectionEnd();
            // getSelectionStart and getSelectionEnd return -1 when there is no selection, so the
            // text is inserted at offset 0.
            if (start < 0) start = 0;
            if (end < 0) end = 0;
            if (end < start) {
                int t = end;
                end = start;
                start = t;
            }
        } else {
            // The old composing marking is removed before the new text goes in, so only one
            // composing region exists at a time.
            removeComposingSpans(content);
        }

        Spannable spannable;
        // Plain text gets a whole-length composing underline. A Spannable argument is used as it
        // is and is changed in place by clearMarkerSpans.
        if (!(text instanceof Spannable)) {
            spannable = new SpannableStringBuilder(text);
            text = spannable;

            spannable.setSpan(new UnderlineSpan(),
                    0, spannable.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | Spannable.SPAN_COMPOSING);
        } else {
            spannable = (Spannable) text;
        }
        clearMarkerSpans(spannable);

        int cursorPos;
        // Positive values count from the end of the replaced range, and zero or negative values
        // count from its start. Example: with start 2, end 5 and newCursorPosition 1, the cursor
        // goes to 5; with 0 it goes to 2; with -3 it clamps to 0.
        if (newCursorPosition > 0) {
            cursorPos = end + newCursorPosition - 1;
        } else {
            cursorPos = start + newCursorPosition;
        }

        if (cursorPos < 0) cursorPos = 0;
        // The clamp uses the content length from before the replacement, and the selection is set
        // before content.replace runs.
        if (cursorPos > content.length()) cursorPos = content.length();

        view.setSelection(cursorPos, cursorPos);

        content.replace(start, end, text);
    }

    private static void clearMarkerSpans(Spannable buffer) {
        markRange(buffer, 0, buffer.length());
    }

    /**
     * Goes through the spans from last to first. It removes the marker if the marker is already
     * there, and re-sets every other span as exclusive-exclusive and composing while keeping that
     * span's other flag bits. Then it places the marker over the given range.
     */
    private static void markRange(Spannable buffer, int start, int end) {
        Object[] spans = buffer.getSpans(start, end, Object.class);
        int length = spans != null ? spans.length : 0;
        for (int i = length - 1; i >= 0; i--) {
            Object span = spans[i];
            if (span == marker) {
                buffer.removeSpan(span);
            } else {
                int flags = buffer.getSpanFlags(span);
                // Spans that already carry exactly the composing and exclusive-exclusive point
                // flags are left untouched.
                if ((flags & (Spannable.SPAN_COMPOSING | Spannable.SPAN_POINT_MARK_MASK)) !=
                        (Spannable.SPAN_COMPOSING | Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)) {
                    buffer.setSpan(span,
                            buffer.getSpanStart(span),
                            buffer.getSpanEnd(span),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE |
                                    Spannable.SPAN_COMPOSING |
                                    (flags & ~Spannable.SPAN_POINT_MARK_MASK));
                }
            }
        }

        buffer.setSpan(marker, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE | Spannable.SPAN_COMPOSING);
    }


    /**
     * Removes every span that has the composing flag, including composing spans this helper did
     * not add.
     */
    private static final void removeComposingSpans(Spannable text) {
        text.removeSpan(marker);
        Object[] sps = text.getSpans(0, text.length(), Object.class);
        if (sps != null) {
            for (int i = sps.length - 1; i >= 0; i--) {
                Object span = sps[i];
                if ((text.getSpanFlags(span) & Spannable.SPAN_COMPOSING) != 0) {
                    text.removeSpan(span);
                }
            }
        }
    }

    private static int getMarkerStart(Spannable buffer) {
        return buffer.getSpanStart(marker);
    }

    private static int getMarkerEnd(Spannable buffer) {
        return buffer.getSpanEnd(marker);
    }
}
