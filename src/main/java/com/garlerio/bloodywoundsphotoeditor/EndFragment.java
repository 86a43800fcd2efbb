/*
 * Shows the finished picture and five image buttons for going back, sharing and saving. The
 * picture is read from the file at GameFragment.BASE_PATH each time the view is built. Each button
 * dims on press and, when released inside itself, passes a numeric code to the host's
 * onEndClickButton. The host does the actual sharing or copying; this class only loads, displays
 * and reports.
 */
package com.garlerio.bloodywoundsphotoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class EndFragment extends Fragment implements View.OnTouchListener {
    ImageView imageViewSave;
    ImageView imageViewInsta;
    ImageView imageViewVK;
    ImageView imageViewShare;
    ImageView imageViewBack;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_end, container, false);

        ImageView imageViewResult = (ImageView) rootView.findViewById(R.id.imageViewResult);
        // The picture is decoded only here, so a newer file at BASE_PATH shows only after the view
        // is recreated.
        try {
            File file = new File(GameFragment.BASE_PATH);
            FileInputStream fis = new FileInputStream(file);
            // decodeStream returns null for data it can't decode, which leaves the view empty
            // without reaching the catch.
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            fis.close();
            imageViewResult.setImageBitmap(bitmap);
        } catch (IOException e) {
            // A missing file raises FileNotFoundException, an IOException, so it clears the image
            // here instead of crashing.
            imageViewResult.setImageDrawable(null);
        }

        imageViewVK = (ImageView) rootView.findViewById(R.id.imageViewVK);
        imageViewSave = (ImageView) rootView.findViewById(R.id.imageViewSave);
        // The layout id is imageViewINST, while the field is imageViewInsta. Touch handling below
        // matches on the id.
        imageViewInsta = (ImageView) rootView.findViewById(R.id.imageViewINST);
        imageViewShare = (ImageView) rootView.findViewById(R.id.imageViewShare);
        imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
        imageViewInsta.setOnTouchListener(this);
        imageViewSave.setOnTouchListener(this);
        imageViewVK.setOnTouchListener(this);
        imageViewShare.setOnTouchListener(this);
        imageViewBack.setOnTouchListener(this);
        return rootView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The host must implement OnSelectedButtonListener, or this cast fails on the first touch.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        // Masking keeps only the action bits. Any action other than DOWN and UP changes nothing
        // but is still consumed.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                switch (view.getId()) {
                    case R.id.imageViewINST: {
                        imageViewInsta.setAlpha(0.7f);
                        break;
                    }
                    case R.id.imageViewSave: {
                        imageViewSave.setAlpha(0.7f);
                        break;
                    }
                    case R.id.imageViewVK: {
                        imageViewVK.setAlpha(0.7f);
                        break;
                    }
                    case R.id.imageViewShare: {
                        imageViewShare.setAlpha(0.7f);
                        break;
                    }
                    case R.id.imageViewBack: {
                        imageViewBack.setAlpha(0.7f);
                        break;
                    }
                }
            }
            // This break sits outside the inner braces and ends the ACTION_DOWN case of the outer
            // switch.
            break;
            // Codes sent on release: 0 back, 1 share via APP_INSTA, 2 share via APP_VK, 3 save a
            // copy, 4 generic share. The codes do not follow field order.
            case MotionEvent.ACTION_UP: {
                // A finger lifted outside the button only undoes the dimming.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth() || event.getY() >= view.getHeight()) {
                    view.setAlpha(1f);
                    break;
                }
                switch (view.getId()) {
                    case R.id.imageViewINST: {
                        imageViewInsta.setAlpha(1f);
                        // The codes are matched on the view id, not the field. For example, a
                        // release on imageViewINST sends 1, which the host sends to the APP_INSTA
                        // package.
                        listener.onEndClickButton(1);
                        break;
                    }
                    case R.id.imageViewSave: {
                        imageViewSave.setAlpha(1f);
                        listener.onEndClickButton(3);
                        break;
                    }
                    case R.id.imageViewVK: {
                        imageViewVK.setAlpha(1f);
                        listener.onEndClickButton(2);
                        break;
                    }
                    case R.id.imageViewShare: {
                        imageViewShare.setAlpha(1f);
                        listener.onEndClickButton(4);
                        break;
                    }
                    case R.id.imageViewBack: {
                        imageViewBack.setAlpha(1f);
                        listener.onEndClickButton(0);
                        break;
                    }
                }
            }
            break;

        }
        // Returning true for ACTION_DOWN is what lets this view receive the ACTION_UP that fires
        // the code.
        return true;
    }
}
