/*
 * Caps input by a weighted length in which characters below 128 count one and all others count
 * two. Once the existing text already reaches the cap, any new input is dropped; when the insert
 * would pass the cap it is cut to a shorter prefix; otherwise it is accepted unchanged.
 */
package com.calrefen.ci101.common;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

public class CustomCoinNameFilter implements InputFilter {

    private int maxLength;

    public CustomCoinNameFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Empty source, as on a deletion, passes through untouched.
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        int sourceLength = getCurLength(source);
        // The whole of dest is weighed, including any selection the insert replaces.
        int destLength = dest.length() == 0 ? 0 : getCurLength(dest);
        if (destLength >= maxLength) {
            return "";
        } else if ((sourceLength + destLength) > maxLength) {
            // Example: maxLength 10, dest "abcdefgh" weighs 8, source "中文" weighs 4; 12 is over
            // 10, so sub gets a budget of 2 and returns "中".
            return dest.length() == 0 ? sub(source, maxLength) : sub(source, maxLength - destLength);
        }
        return null;
    }


    /**
     * Returns the shortest prefix whose weight reaches oldLength, or the whole source if it never
     * does.
     */
    private CharSequence sub(CharSequence source, int oldLength) {
        int count = 0;
        int length = 0;
        for (int i = 0; i < source.length(); i++) {
            if (source.charAt(i) < 128) {
                length = length + 1;
            } else {
                length = length + 2;
            }
            count++;
            if (oldLength <= length) {
                return source.subSequence(0, count);
            }
        }
        return source;
    }


    private int getCurLength(CharSequence s) {
        if (s == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < 128) {
                length = length + 1;
            } else {
                length = length + 2;
            }
        }
        return length;
    }
}
