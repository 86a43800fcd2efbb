package com.appache.appacheads;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

/**
 * Stand-in for the Appache ads dialog, which can't be had here: with no network, a request fills on
 * a later main-loop turn unless a test set fill to false; the ad is a plain dialog saying so, and it
 * reports closed when dismissed.
 */
public class AdsDialog extends DialogFragment {
    public static boolean fill = true;
    private AppAcheAdsListener listener;
    private boolean loaded;

    public void setListener(AppAcheAdsListener listener) {
        this.listener = listener;
    }

    public void LoadAd(String adId, Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (fill) listener.onAdLoaded();
                else listener.onFailed();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        loaded = false;
        return new AlertDialog.Builder(getActivity()).setMessage("Ad").create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onAdClosed();
    }
}
