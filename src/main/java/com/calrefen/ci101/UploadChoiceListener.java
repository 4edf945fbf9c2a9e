/*
 * Handles taps in the upload-choice dialog opened by MainActivity's publish button: photo or video
 * picking runs only when the presenter reports a token, otherwise the login screen opens.
 */
package com.calrefen.ci101;

import android.content.Intent;
import android.view.View;

class UploadChoiceListener implements View.OnClickListener {
    final MainActivity activity;

    UploadChoiceListener(MainActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();

        switch (view.getId()) {
            case R.id.choosePhoto:
                if (activity.presenter.hasToken())
                    activity.choicePhotoWrapper();
                else
                    activity.openLogin();
                break;
            case R.id.chooseVideo:
                if (activity.presenter.hasToken())
                    activity.chooseVideo();
                else
                    activity.openLogin();
                break;
        }
        // Runs for any tapped id, so every tap closes the dialog that the activity opened.
        activity.uploadDialog.cancel();
    }
}
