/*
 * Password transformation that shows every character as the first character of the given mask
 * string while keeping the source length. subSequence wraps the sliced source, so slices stay
 * masked. The mask must be non-empty by the time characters are read, or charAt(0) throws.
 */
package unnamed;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class MaskTransformationMethod extends PasswordTransformationMethod {
    String mask;

    public MaskTransformationMethod(String mask) {
        super();
        this.mask = mask;
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    class MaskedCharSequence implements CharSequence {
        private CharSequence source;

        public MaskedCharSequence(CharSequence s) {
            source = s;
        }

        @Override
        public int length() {
            return source.length();
        }

        @Override
        public char charAt(int i) {
            return mask.charAt(0);
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new MaskedCharSequence(source.subSequence(start, end));
        }
    }

}
