// Part of the Google Mobile Ads SDK stand-in (play-services-ads, not served): every load is answered
// with "no fill", later on the main looper, as the SDK reports its load results.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    static void answer(Runnable beforeReport, final AdListener listener) {
        final Runnable done = beforeReport;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                done.run();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
