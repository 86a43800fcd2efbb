/*
 * Shows the wound selection screen: three wound buttons and a back image, with lock icons over the
 * second and third wounds. Lock flags come from the activity through setLock, which has to be
 * called before the view is resumed, because onResume only hides icons for flags that are false.
 * unLock syncs both icons in both directions while the screen is up. Touches dim a control on
 * press and, on release inside it, send 1–3 for a wound or 0 for back to onSelectedFragment.
 */
package com.garlerio.bloodywoundsphotoeditor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

public class SelectedFragment extends Fragment implements View.OnTouchListener {
    ImageView imageViewBack;
    Button button1;
    Button button2;
    Button button3;
    ImageView imageViewLock1;
    ImageView imageViewLock2;
    /**
     * true means locked; these flags decide which lock icons onResume and unLock hide.
     */
    public boolean mLock1;
    public boolean mLock2;

    /**
     * Both wounds start locked, so a fragment that never gets setLock keeps both icons.
     */
    public SelectedFragment() {
        mLock1 = true;
        mLock2 = true;
    }

    public void setLock(boolean lock1, boolean lock2) {
        mLock1 = lock1;
        mLock2 = lock2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_selected, container, false);
        imageViewLock1 = (ImageView) rootView.findViewById(R.id.imageViewLock1);
        imageViewLock2 = (ImageView) rootView.findViewById(R.id.imageViewLock2);

        imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
        button1 = (Button) rootView.findViewById(R.id.button1);
        button2 = (Button) rootView.findViewById(R.id.button2);
        button3 = (Button) rootView.findViewById(R.id.button3);
        button1.setOnTouchListener(this);
        button2.setOnTouchListener(this);
        button3.setOnTouchListener(this);
        imageViewBack.setOnTouchListener(this);
        return rootView;
    }

    /**
     * This only ever hides an icon; showing an icon again is left to unLock.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!mLock1)
            imageViewLock1.setVisibility(View.INVISIBLE);
        if (!mLock2)
            imageViewLock2.setVisibility(View.INVISIBLE);
    }

    /**
     * The icon fields are set in onCreateView, so this must only be called after the view is
     * created.
     */
    public void unLock() {
        if (!mLock1)
            imageViewLock1.setVisibility(View.INVISIBLE);
        else imageViewLock1.setVisibility(View.VISIBLE);
        if (!mLock2)
            imageViewLock2.setVisibility(View.INVISIBLE);
        else imageViewLock2.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Fails with ClassCastException if the host doesn't implement OnSelectedButtonListener.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                switch (view.getId()) {
                    case R.id.button1: {
                        button1.setAlpha(0.7f);
                        break;
                    }
                    case R.id.button2: {
                        button2.setAlpha(0.7f);
                        break;
                    }
                    case R.id.button3: {
                        button3.setAlpha(0.7f);
                        break;
                    }
                    case R.id.imageViewBack: {
                        imageViewBack.setAlpha(0.7f);
                        break;
                    }
                }
            }
            // This break sits outside the inner braces and closes the ACTION_DOWN case of the
            // outer switch.
            break;
            case MotionEvent.ACTION_UP: {
                // A finger lifted outside the button only undoes the dimming.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth() || event.getY() >= view.getHeight()) {
                    view.setAlpha(1f);
                    break;
                }
                switch (view.getId()) {
                    case R.id.button1: {
                        button1.setAlpha(1f);
                        // Codes 1–3 are wound indexes. MainActivity passes them to
                        // GameFragment.setIndexWound and keeps them as indexGame.
                        listener.onSelectedFragment(1);
                        break;
                    }
                    case R.id.button2: {
                        button2.setAlpha(1f);
                        listener.onSelectedFragment(2);
                        break;
                    }
                    case R.id.button3: {
                        button3.setAlpha(1f);
                        listener.onSelectedFragment(3);
                        break;
                    }
                    case R.id.imageViewBack: {
                        imageViewBack.setAlpha(1f);
                        listener.onSelectedFragment(0);
                        break;
                    }
                }
            }
            break;

        }
        // Returning true for ACTION_DOWN is what makes the ACTION_UP that sends the code reach
        // this view.
        return true;
    }
}
