/*
 * Counts down on the SMS login screen's send-code button, showing the whole seconds left, then
 * restoring the button's label and enabled state when time runs out.
 */
package com.calrefen.ci101.account.view;

import android.os.CountDownTimer;

import com.calrefen.ci101.R;

class CodeCountDownTimer extends CountDownTimer {
    private final MessageLoginActivity mMessageLoginActivity;

    CodeCountDownTimer(MessageLoginActivity loginActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mMessageLoginActivity = loginActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 179,600 ms left shows as 179S.
        mMessageLoginActivity.sendIdentifyingCode.setText(millisUntilFinished / 1000 + "S");
    }

    @Override
    public void onFinish() {
        mMessageLoginActivity.sendIdentifyingCode.setText(mMessageLoginActivity.getResources().getText(R.string.sendIdentifyingCode));
        mMessageLoginActivity.sendIdentifyingCode.setEnabled(true);
    }
}
