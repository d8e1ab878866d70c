/*
 * Wraps an editor's InputConnection so that delete requests from an input method are first offered
 * to EmojiCompat, which may handle them itself. The wrapped connection gets the request only when
 * EmojiCompat declines. Construction also lets EmojiCompat update the given EditorInfo, but only
 * when EmojiCompat is configured. The delegate holds both EmojiCompat calls, and the four-argument
 * constructor accepts a replacement for it.
 */
package text.emoji;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

final class EmojiInputConnection extends InputConnectionWrapper {
    private final TextView textView;
    private final EmojiDelegate delegate;

    public static class EmojiDelegate {
        public EmojiDelegate() {
        }

        public void updateEditorInfo(EditorInfo editorInfo) {
            if (EmojiCompat.isConfigured()) {
                EmojiCompat.get().updateEditorInfo(editorInfo);
            }
        }

        public boolean tryDeleteSurroundingText(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
            return EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength, inCodePoints);
        }
    }

    EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo) {
        this(textView, inputConnection, editorInfo, new EmojiDelegate());
    }

    EmojiInputConnection(TextView textView, InputConnection inputConnection, EditorInfo editorInfo, EmojiDelegate emojiDelegate) {
        super(inputConnection, false);
        this.textView = textView;
        this.delegate = emojiDelegate;
        // Runs inside the constructor, so the EditorInfo is already updated when construction
        // returns; without EmojiCompat configured it is left untouched.
        emojiDelegate.updateEditorInfo(editorInfo);
    }

    private Editable getEditable() {
        return this.textView.getEditableText();
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // Short-circuit OR: when the emoji-aware delete returns true the wrapped connection is not
        // called, so the text is not deleted twice; otherwise the plain delete runs. The
        // code-point variant below differs only in passing true.
        return this.delegate.tryDeleteSurroundingText(this, getEditable(), beforeLength, afterLength, false) || super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        return this.delegate.tryDeleteSurroundingText(this, getEditable(), beforeLength, afterLength, true) || super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }
}
