package com.garlerio.bloodywoundsphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Editor screen. It shows the user's photo with the chosen wound over it, moves the wound to where
 * the picture is touched, and on done writes the picture to BASE_PATH for the result screen. The host
 * activity must implement OnSelectedButtonListener.
 */
public class GameFragment extends Fragment implements View.OnTouchListener {
    /**
     * The edited picture that EndFragment shows and MainActivity shares and copies.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
            "BloodyWounds/" + "result.jpg";
    private static final int PICK_PHOTO = 1;
    private static final int[] WOUNDS = {R.drawable.wound1, R.drawable.wound2, R.drawable.wound3};
    FrameLayout frameLayoutPicture;
    ImageView imageViewPhoto;
    ImageView imageViewWound;
    ImageView imageViewBack;
    ImageView imageViewDone;
    int indexWound;
    /**
     * Kept with the wound's offset from the centre, so coming back from the result screen shows the
     * same picture. A recreated editor loads the photo again from photoUri.
     */
    Uri photoUri;
    Bitmap photo;
    float woundX;
    float woundY;

    /**
     * Wound 1 to 3, as numbered on the selection screen.
     */
    public void setIndexWound(int index) {
        indexWound = index;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            indexWound = savedInstanceState.getInt("indexWound");
            woundX = savedInstanceState.getFloat("woundX");
            woundY = savedInstanceState.getFloat("woundY");
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("indexWound", indexWound);
        outState.putFloat("woundX", woundX);
        outState.putFloat("woundY", woundY);
        outState.putParcelable("photoUri", photoUri);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_game, container, false);
        frameLayoutPicture = (FrameLayout) rootView.findViewById(R.id.frameLayoutPicture);
        imageViewPhoto = (ImageView) rootView.findViewById(R.id.imageViewPhoto);
        imageViewWound = (ImageView) rootView.findViewById(R.id.imageViewWound);
        imageViewBack = (ImageView) rootView.findViewById(R.id.imageViewBack);
        imageViewDone = (ImageView) rootView.findViewById(R.id.imageViewDone);
        imageViewWound.setImageResource(WOUNDS[indexWound - 1]);
        imageViewWound.setTranslationX(woundX);
        imageViewWound.setTranslationY(woundY);
        // Without a photo the gallery is asked for one; if it is left without a choice, the
        // picture area stays empty until the editor opens again.
        if (photo == null && photoUri != null) {
            loadPhoto();
        }
        if (photo == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_PHOTO);
        } else {
            imageViewPhoto.setImageBitmap(photo);
        }
        frameLayoutPicture.setOnTouchListener(this);
        imageViewBack.setOnTouchListener(this);
        imageViewDone.setOnTouchListener(this);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null) {
            photoUri = data.getData();
            loadPhoto();
            imageViewPhoto.setImageBitmap(photo);
        }
    }

    private void loadPhoto() {
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(photoUri);
            photo = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {
            Log.e("tag", "loadPhoto", e);
        }
    }

    /**
     * Draws the picture area as it shows, photo and wound, and writes it as JPEG to BASE_PATH,
     * creating missing folders. Returns false when it could not be written.
     */
    private boolean saveResult() {
        Bitmap bitmap = Bitmap.createBitmap(frameLayoutPicture.getWidth(), frameLayoutPicture.getHeight(),
                Bitmap.Config.ARGB_8888);
        frameLayoutPicture.draw(new Canvas(bitmap));
        try {
            File file = new File(BASE_PATH);
            file.getParentFile().mkdirs();
            FileOutputStream fout = new FileOutputStream(file);
            boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.close();
            return saved;
        } catch (Exception e) {
            Log.e("tag", "saveResult", e);
            return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        OnSelectedButtonListener listener = (OnSelectedButtonListener) getActivity();
        // The wound is centred under the finger when it touches the picture and while it moves.
        if (view.getId() == R.id.frameLayoutPicture) {
            imageViewWound.setX(event.getX() - imageViewWound.getWidth() / 2f);
            imageViewWound.setY(event.getY() - imageViewWound.getHeight() / 2f);
            woundX = imageViewWound.getTranslationX();
            woundY = imageViewWound.getTranslationY();
            return true;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                switch (view.getId()) {
                    case R.id.imageViewBack: {
                        imageViewBack.setAlpha(0.7f);
                        break;
                    }
                    case R.id.imageViewDone: {
                        imageViewDone.setAlpha(0.7f);
                        break;
                    }
                }
            }
            break;
            // On release, back sends 0 and done saves the picture, then sends 1, or stays with a
            // toast if it could not be saved.
            case MotionEvent.ACTION_UP: {
                // A finger lifted outside the button only undoes the dimming.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() >= view.getWidth() || event.getY() >= view.getHeight()) {
                    view.setAlpha(1f);
                    break;
                }
                switch (view.getId()) {
                    case R.id.imageViewBack: {
                        imageViewBack.setAlpha(1f);
                        listener.onGameFragment(0);
                        break;
                    }
                    case R.id.imageViewDone: {
                        imageViewDone.setAlpha(1f);
                        if (saveResult()) listener.onGameFragment(1);
                        else Toast.makeText(getActivity(), getString(R.string.not_saved), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
            }
            break;
        }
        return true;
    }
}
