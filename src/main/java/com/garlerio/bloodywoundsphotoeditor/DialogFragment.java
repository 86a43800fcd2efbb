/*
 * Shows a yes/no prompt with two image buttons. Each button dims while pressed. When it is
 * released inside its own bounds, its choice code goes to the host activity through
 * OnSelectedButtonListener. The root layout also takes touches, so presses on the prompt's empty
 * area are consumed here and do not reach views behind it.
 */
package com.garlerio.bloodywoundsphotoeditor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class DialogFragment extends Fragment implements View.OnTouchListener {
    ImageView imageViewYES;
    ImageView imageViewNO;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_dialog, container, false);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.dialogLayout);
        // For the root layout's own touches, no id case below matches, so the listener only
        // swallows the events.
        linearLayout.setOnTouchListener(this);
        imageViewNO = (ImageView) rootView.findViewById(R.id.imageViewNO);
        imageViewYES = (ImageView) rootView.findViewById(R.id.imageViewYES);
        imageViewNO.setOnTouchListener(this);
        imageViewYES.setOnTouchListener(this);
        return rootView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Cast on every event, including ones that never use it; a host that doesn't implement the
        // interface fails here with ClassCastException.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        // Masking drops the pointer-index bits, so the multi-touch forms of an action still
        // compare by action alone.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                switch (view.getId()) {
                    case R.id.imageViewNO: {
                        imageViewNO.setAlpha(0.7f);
                        break;
                    }
                    case R.id.imageViewYES: {
                        imageViewYES.setAlpha(0.7f);
                        break;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // A finger lifted outside the button only undoes the dimming.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth() || event.getY() >= view.getHeight()) {
                    view.setAlpha(1f);
                    break;
                }
                switch (view.getId()) {
                    case R.id.imageViewNO: {
                        imageViewNO.setAlpha(1f);
                        // Code 1 means NO and code 2 means YES. MainActivity.onDialogSelected
                        // closes the prompt on 1 and tries to play a video on 2.
                        listener.onDialogSelected(1);
                        break;
                    }
                    case R.id.imageViewYES: {
                        imageViewYES.setAlpha(1f);
                        listener.onDialogSelected(2);
                        break;
                    }
                }
            }
            break;

        }
        // Claiming every action, ACTION_DOWN included, is what makes the matching ACTION_UP arrive
        // at this view.
        return true;
    }

}
