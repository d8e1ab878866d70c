/*
 * Adds emoji handling to an EditText. The constructor installs a text watcher and an emoji
 * editable factory on the view. Callers then pass the view's key listener and input connection
 * through filterKeyListener and wrapInputConnection, and get back emoji-aware wrappers. Every call
 * goes through the single helper field, which is always an EnabledHelper here. setEnabled only
 * switches the text watcher; the factory and any wrappers already handed out stay in place.
 */
package text.emoji;

import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;

public final class EmojiEditTextHelper {
    private final HelperBase helper;

    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiCount = 0;

    private static class EnabledHelper extends HelperBase {
        private final EditText editText;
        private final EmojiTextWatcher textWatcher;

        EnabledHelper(EditText editText, boolean expectInitializedEmoji) {
            this.editText = editText;
            EmojiTextWatcher emojiTextWatcher = new EmojiTextWatcher(editText, expectInitializedEmoji);
            this.textWatcher = emojiTextWatcher;

            // The watcher is registered at construction, so emoji processing of edits starts at
            // once; setEnabled later only turns it on or off.
            editText.addTextChangedListener(emojiTextWatcher);
            editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        /**
         * An EmojiKeyListener is returned as it is, so repeated calls never wrap it twice. Null
         * stays null. A NumberKeyListener is passed through without a wrapper.
         */
        @Override
        KeyListener filterKeyListener(KeyListener keyListener) {
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            } else if (keyListener == null) {
                return null;
            } else if (keyListener instanceof NumberKeyListener) {
                return keyListener;
            } else {
                return new EmojiKeyListener(keyListener);
            }
        }

        @Override
        InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            // An already-wrapped connection is returned unchanged, so calling this again on its
            // own result adds no second layer.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            }

            return new EmojiInputConnection(this.editText, inputConnection, editorInfo);
        }

        @Override
        void setEnabled(boolean z) {
            this.textWatcher.setEnabled(z);
        }
    }

    static abstract class HelperBase {
        HelperBase() {
        }

        abstract KeyListener filterKeyListener(KeyListener keyListener);

        abstract InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo);

        abstract void setEnabled(boolean z);
    }

    public EmojiEditTextHelper(EditText editText, boolean z) {
        Preconditions.checkNotNull(editText, "editText cannot be null");
        this.helper = new EnabledHelper(editText, z);
    }

    public KeyListener filterKeyListener(KeyListener keyListener) {
        return this.helper.filterKeyListener(keyListener);
    }

    public InputConnection wrapInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        // A null connection returns null here and never reaches the helper, so no wrapper is built
        // around nothing.
        return inputConnection == null ? null : this.helper.wrapInputConnection(inputConnection, editorInfo);
    }

    public void setEnabled(boolean z) {
        this.helper.setEnabled(z);
    }
}
