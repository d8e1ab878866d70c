/*
 * Controls emoji support on a TextView in two ways: it adds or removes an emoji InputFilter in the
 * view's filter array, and it wraps or unwraps the view's TransformationMethod. The public methods
 * delegate to one strategy chosen in the constructor. EnabledTextViewHelper acts on the view
 * directly. DisabledTextViewHelper wraps an enabled helper and leaves the view alone while
 * EmojiCompat is unconfigured, only recording the enabled flag. setEnabledWithTransform stores the
 * flag first, then updates the transformation and the filters, which both read it.
 */
package text.emoji;

import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.SparseArray;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.emoji2.text.EmojiCompat;

public final class EmojiTextViewHelper {
    private final TextViewHelperBase helper;

    static abstract class TextViewHelperBase {
        abstract InputFilter[] applyFilters(InputFilter[] inputFilterArr);

        public abstract boolean isEnabled();

        abstract void setEnabledWithTransform(boolean z);

        abstract void setMaxLines(boolean z);

        abstract TransformationMethod wrapTransformation(TransformationMethod transformationMethod);

        TextViewHelperBase() {
        }
    }

    private static class EnabledTextViewHelper extends TextViewHelperBase {
        private boolean enabled;
        private final EmojiInputFilter filter;
        private final TextView textView;

        EnabledTextViewHelper(TextView textView) {
            this.textView = textView;
            this.enabled = true;
            this.filter = new EmojiInputFilter(textView);
        }

        /**
         * The reference check keeps this helper's filter from being added twice. For example, [a,
         * b] becomes [a, b, filter], while [a, filter] is returned as it is.
         */
        private InputFilter[] addFilter(InputFilter[] inputFilterArr) {
            int length = inputFilterArr.length;
            for (int i = 0; i < length; i++) {
                if (inputFilterArr[i] == this.filter) {
                    return inputFilterArr;
                }
            }
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length + 1];
            System.arraycopy(inputFilterArr, 0, inputFilterArr2, 0, length);
            inputFilterArr2[length] = this.filter;
            return inputFilterArr2;
        }

        /**
         * Maps the index of every EmojiInputFilter, not just this helper's own, to that filter, so
         * removal also drops filters added by other helpers.
         */
        private SparseArray collectEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray sparseArray = new SparseArray(1);
            for (int i = 0; i < inputFilterArr.length; i++) {
                InputFilter inputFilter = inputFilterArr[i];
                if (inputFilter instanceof EmojiInputFilter) {
                    sparseArray.put(i, inputFilter);
                }
            }
            return sparseArray;
        }

        private InputFilter[] removeEmojiFilters(InputFilter[] inputFilterArr) {
            SparseArray emojiFilters = collectEmojiFilters(inputFilterArr);
            if (emojiFilters.size() == 0) {
                return inputFilterArr;
            }
            int length = inputFilterArr.length;
            // Copies the remaining filters in order. For example, [a, emoji, b] records index 1,
            // gives an array of length 2, and fills it with a then b.
            InputFilter[] inputFilterArr2 = new InputFilter[inputFilterArr.length - emojiFilters.size()];
            int i = 0;
            for (int i2 = 0; i2 < length; i2++) {
                if (emojiFilters.indexOfKey(i2) < 0) {
                    inputFilterArr2[i] = inputFilterArr[i2];
                    i++;
                }
            }
            return inputFilterArr2;
        }

        /**
         * Removes one layer only: a wrapper yields the original method it stores, and any other
         * method is returned unchanged.
         */
        private TransformationMethod unwrapTransformation(TransformationMethod transformationMethod) {
            return transformationMethod instanceof EmojiTransformationMethod ? ((EmojiTransformationMethod) transformationMethod).getOriginalTransformationMethod() : transformationMethod;
        }

        private void updateFilters() {
            this.textView.setFilters(applyFilters(this.textView.getFilters()));
        }

        /**
         * Password transformations stay unwrapped, and an existing wrapper is kept, so the method
         * is never wrapped twice.
         */
        private TransformationMethod createEmojiTransformation(TransformationMethod transformationMethod) {
            if (transformationMethod instanceof EmojiTransformationMethod) {
                return transformationMethod;
            }
            if (transformationMethod instanceof PasswordTransformationMethod) {
                return transformationMethod;
            }
            return new EmojiTransformationMethod(transformationMethod);
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
            // Follows the current flag: when enabled it adds this helper's filter, and when
            // disabled it strips every emoji filter.
            return !this.enabled ? removeEmojiFilters(inputFilterArr) : addFilter(inputFilterArr);
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        public boolean isEnabled() {
            return this.enabled;
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        void setMaxLines(boolean z) {
            // Only true reapplies the transformation; false does nothing.
            if (z) {
                updateTransformation();
            }
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        void setEnabledWithTransform(boolean z) {
            this.enabled = z;
            updateTransformation();
            updateFilters();
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            return this.enabled ? createEmojiTransformation(transformationMethod) : unwrapTransformation(transformationMethod);
        }

        /**
         * Sets the flag without touching the view. The guarded helper uses this while EmojiCompat
         * is unconfigured, so the choice applies on later calls.
         */
        void setEnabledInternal(boolean z) {
            this.enabled = z;
        }

        /**
         * Reads the view's current method and sets back its wrapped or unwrapped form, according
         * to the flag.
         */
        void updateTransformation() {
            this.textView.setTransformationMethod(wrapTransformation(this.textView.getTransformationMethod()));
        }
    }

    /**
     * Guards an EnabledTextViewHelper. Each method except isEnabled checks
     * EmojiCompat.isConfigured on every call, so the view is left alone until configuration
     * happens, and the enabled behaviour applies after that.
     */
    private static class DisabledTextViewHelper extends TextViewHelperBase {
        private final EnabledTextViewHelper enabledHelper;

        DisabledTextViewHelper(TextView textView) {
            this.enabledHelper = new EnabledTextViewHelper(textView);
        }

        private boolean isEmojiDisabled() {
            return !EmojiCompat.isConfigured();
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
            return isEmojiDisabled() ? inputFilterArr : this.enabledHelper.applyFilters(inputFilterArr);
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        public boolean isEnabled() {
            return this.enabledHelper.isEnabled();
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        void setMaxLines(boolean z) {
            if (isEmojiDisabled()) {
                return;
            }
            this.enabledHelper.setMaxLines(z);
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        void setEnabledWithTransform(boolean z) {
            if (isEmojiDisabled()) {
                this.enabledHelper.setEnabledInternal(z);
            } else {
                this.enabledHelper.setEnabledWithTransform(z);
            }
        }

        @Override // EmojiTextViewHelper.TextViewHelperBase
        TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
            return isEmojiDisabled() ? transformationMethod : this.enabledHelper.wrapTransformation(transformationMethod);
        }
    }

    public EmojiTextViewHelper(TextView textView, boolean z) {
        Preconditions.checkNotNull(textView, "textView cannot be null");
        // False picks the guarded helper. True acts on the view directly, whether or not
        // EmojiCompat is configured.
        if (!z) {
            this.helper = new DisabledTextViewHelper(textView);
        } else {
            this.helper = new EnabledTextViewHelper(textView);
        }
    }

    public InputFilter[] applyFilters(InputFilter[] inputFilterArr) {
        return this.helper.applyFilters(inputFilterArr);
    }

    public boolean isEnabled() {
        return this.helper.isEnabled();
    }

    public void setMaxLines(boolean z) {
        this.helper.setMaxLines(z);
    }

    public void setEnabledWithTransform(boolean z) {
        this.helper.setEnabledWithTransform(z);
    }

    public TransformationMethod wrapTransformation(TransformationMethod transformationMethod) {
        return this.helper.wrapTransformation(transformationMethod);
    }
}
