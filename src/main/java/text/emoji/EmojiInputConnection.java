package text.emoji;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * Routes surrounding-text deletion through EmojiCompat first. The wrapped connection handles it
 * only when EmojiCompat does not.
 */
final class EmojiInputConnection extends InputConnectionWrapper {
    private final TextView textView;
    private final EmojiDelegate delegate;

    public static class EmojiDelegate {
        public EmojiDelegate() {
        }

        public void updateEditorInfo(EditorInfo editorInfo) {
            // Skipped when EmojiCompat is not configured, because EmojiCompat.get() throws in that
            // state.
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().updateEditorInfo(editorInfo);
            }
        }

        public boolean tryDeleteSurroundingText(InputConnection inputConnection, Editable editable, int i, int i2, boolean z) {
            return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, i, i2, z);
        }
    }

    EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo) {
        this(textView, inputConnection, editorInfo, new EmojiDelegate());
    }

    EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo, EmojiDelegate emojiDelegate) {
        // false makes the target fixed, so setTarget cannot swap it later.
        super(inputConnection, false);
        this.textView = textView;
        this.delegate = emojiDelegate;
        emojiDelegate.updateEditorInfo(editorInfo);
    }

    private Editable getEditable() {
        return this.textView.getEditableText();
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public boolean deleteSurroundingText(int i, int i2) {
        // Counts are UTF-16 units here and code points in the variant below. The default deletion
        // runs only when EmojiCompat reports it did not handle the call.
        return this.delegate.tryDeleteSurroundingText(this, getEditable(), i, i2, false) || super.deleteSurroundingText(i, i2);
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public boolean deleteSurroundingTextInCodePoints(int i, int i2) {
        return this.delegate.tryDeleteSurroundingText(this, getEditable(), i, i2, true) || super.deleteSurroundingTextInCodePoints(i, i2);
    }
}
