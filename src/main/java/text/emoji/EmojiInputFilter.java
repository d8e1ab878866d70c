/*
 * An InputFilter that runs inserted text through EmojiCompat once emoji data has loaded. While
 * loading, or in the default state, it registers a callback that reprocesses the whole TextView
 * when loading finishes. The callback holds the view and the filter only weakly. It acts only if
 * this filter is still installed on that view and the view is attached to a window. After
 * replacing the text it restores the selection read from the processed text.
 */
package text.emoji;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiInputFilter implements InputFilter {
    private EmojiCompat.InitCallback callback;
    private final TextView textView;

    private static class RefreshCallback extends EmojiCompat.InitCallback {
        private final Reference filterRef;
        private final Reference viewRef;

        RefreshCallback(TextView textView, EmojiInputFilter emojiInputFilter) {
            this.viewRef = new WeakReference(textView);
            this.filterRef = new WeakReference(emojiInputFilter);
        }

        /**
         * Uses identity comparison, so only this exact filter instance counts; a filter that was
         * removed, or a cleared weak reference, stops the refresh.
         */
        private boolean hasFilter(TextView textView, InputFilter inputFilter) {
            if (inputFilter != null && textView != null) {
                InputFilter[] filters = textView.getFilters();
                if (filters == null) {
                    return false;
                }
                for (int i = 0; i < filters.length; i++) {
                    if (filters[i] == inputFilter) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override // androidx.emoji2.text.EmojiCompat.InitCallback
        public void onInitialized() {
            super.onInitialized();
            TextView textView = (TextView) this.viewRef.get();
            if (hasFilter(textView, (InputFilter)this.filterRef.get())) {
                if (textView.isAttachedToWindow()) {
                    CharSequence charSequence = textView.getText();
                    CharSequence processed = EmojiCompat.get().process(charSequence);
                    // The view is reset only when process returned a different object; otherwise
                    // setText is skipped.
                    if (charSequence != processed) {
                        // The selection is read from the processed text before setText, and is
                        // then applied to that same Spannable afterwards.
                        int selectionStart = Selection.getSelectionStart(processed);
                        int selectionEnd = Selection.getSelectionEnd(processed);
                        textView.setText(processed);
                        if (processed instanceof Spannable) {
                            setSelectionSafely((Spannable) processed, selectionStart, selectionEnd);
                        }
                    }
                }
            }
        }
    }

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    /**
     * Created lazily once and then reused, so every registration passes the same callback object.
     */
    private EmojiCompat.InitCallback getCallback() {
        if (this.callback == null) {
            this.callback = new RefreshCallback(this.textView, this);
        }
        return this.callback;
    }

    /**
     * A negative index means that end is missing. With both ends valid a range is set, with one
     * valid the cursor is placed there, and with neither the selection is left alone.
     */
    static void setSelectionSafely(Spannable spannable, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else if (end >= 0) {
            Selection.setSelection(spannable, end);
        }
    }

    @Override // android.text.InputFilter
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // In edit mode the text passes through untouched and no callback is registered.
        if (this.textView.isInEditMode()) {
            return source;
        }
        int loadState = EmojiCompat.get().getLoadState();
        if (loadState != EmojiCompat.LOAD_STATE_LOADING) {
            if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                // Skips processing only for the first fill of an empty view with its own text
                // (dstart 0, dend 0, dest empty, source being the view's text), or for a null
                // source; any other edit is processed.
                if ((dend != 0 || dstart != 0 || dest.length() != 0 || source != this.textView.getText()) && source != null) {
                    // Only the start..end range is processed. For example, source "abcd" with
                    // start 1 and end 3 becomes "bc", so the returned text replaces just the
                    // inserted span.
                    if (start != 0 || end != source.length()) {
                        source = source.subSequence(start, end);
                    }
                    return EmojiCompat.get().process(source, 0, source.length());
                }
                return source;
            }
            // LOADING falls through to here, and so does DEFAULT; both reach the callback
            // registration. Any other state returns the source without registering anything.
            if (loadState != EmojiCompat.LOAD_STATE_DEFAULT) {
                return source;
            }
        }
        // Not loaded yet or failed: refresh the text once loading finishes.
        EmojiCompat.get().registerInitCallback(getCallback());
        return source;
    }
}
