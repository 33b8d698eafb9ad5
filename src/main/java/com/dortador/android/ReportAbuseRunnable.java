/*
 * Supplies the image for MainActivity's report-abuse popup. If no remote frame has been added yet,
 * it uses a black square of BITMAP_SIZE. Otherwise it registers a frame listener on the remote
 * renderer, which on the UI thread crops and scales the frame, opens the popup with it, and then
 * removes itself.
 */
package com.dortador.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.Constants;
import com.utils.BitmapUtils;

class ReportAbuseRunnable implements Runnable {
    final MainActivity mainActivity;

    ReportAbuseRunnable(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {
        mainActivity.logAndToast("show showReportAbuseView");
        mainActivity.logAndToast("get Frame is ready");
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
        if (!mainActivity.firstRemoteFrameIsAdded) {
            //с/здаем пустую аву
            Bitmap bmp = Bitmap.createBitmap(Constants.BITMAP_SIZE, Constants.BITMAP_SIZE, conf);
            bmp.eraseColor(Color.argb(255,0,0,0));

            Bitmap scaledBM = BitmapUtils.scaleBitmap (bmp, Constants.BITMAP_SIZE, Constants.BITMAP_SIZE);

            mainActivity.addReportAbusePopupWithBitmap(scaledBM);

        } else {
            // The listener is stored in mainActivity.frameListener so that the lambda can pass the
            // same object to removeFrameListener.
            mainActivity.frameListener = bmp -> mainActivity.runOnUiThread(() -> {
                Bitmap scaledBM = BitmapUtils.cropAndScaleBitmap(bmp, Constants.BITMAP_SIZE, Constants.BITMAP_SIZE);
                mainActivity.addReportAbusePopupWithBitmap(scaledBM);

                mainActivity.remoteRender.removeFrameListener(mainActivity.frameListener);
            });
            mainActivity.remoteRender.addFrameListener(mainActivity.frameListener, 1f);
        }
    }
}
