/*
 * Shows the start screen's two buttons in a font loaded from assets and turns touches on them into
 * a selection index for the hosting activity. Pressing dims the touched button. Lifting inside the
 * button restores it and calls onStartFragmentSelected with 1 for start or 2 for more games.
 */
package com.garlerio.bloodywoundsphotoeditor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class StartFragment extends Fragment implements View.OnTouchListener{

    Button buttonStart;
    Button buttonMoreGames;

    public StartFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);

        buttonStart = (Button) rootView.findViewById(R.id.buttonStart);
        // One Typeface is loaded each time the view is created and shared by both buttons.
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font.otf");
        buttonStart.setTypeface(typeface);

        buttonMoreGames = (Button) rootView.findViewById(R.id.buttonMoreGames);
        buttonMoreGames.setTypeface(typeface);

        buttonStart.setOnTouchListener(this);
        buttonMoreGames.setOnTouchListener(this);

        return rootView;
    }

    /**
     * Start maps to 1, more games to 2, and any other id to -1.
     */
    int translateIdToIndex(int id){
        switch (id) {
            case R.id.buttonStart:
                return 1;

            case R.id.buttonMoreGames:
                return 2;

            default:
                return -1;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {


        // The host activity must implement OnSelectedButtonListener, or this cast throws
        // ClassCastException on every touch.
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();

        // Masking removes the pointer-index bits, so only the plain action code is compared.
        switch ( event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                switch (v.getId()) {
                    case R.id.buttonStart:
                        buttonStart.setAlpha(0.7f);
                        break;

                    case R.id.buttonMoreGames:
                        buttonMoreGames.setAlpha(0.7f);
                        break;

                }
                break;

            // Bounds are in view-local pixels. On a 200-pixel-wide button, lifting at x = 200
            // counts as outside because of the >= width test.
            case MotionEvent.ACTION_UP:
                // A finger lifted outside the button only undoes the dimming.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() >= v.getWidth() || event.getY() >= v.getHeight()) {
                    v.setAlpha(1f);
                    break;
                }

                switch (v.getId()) {
                    case R.id.buttonStart:
                        buttonStart.setAlpha(1f);
                        listener.onStartFragmentSelected(translateIdToIndex(R.id.buttonStart));
                        break;

                    case R.id.buttonMoreGames:
                        buttonMoreGames.setAlpha(1f);
                        listener.onStartFragmentSelected(translateIdToIndex(R.id.buttonMoreGames));
                        break;

                }
                break;
        }
        // Returning true consumes every event, so the buttons never get their own click handling.
        return true;
    }

}
