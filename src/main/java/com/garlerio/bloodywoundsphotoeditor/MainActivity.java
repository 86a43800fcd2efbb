/*
 * Hosts every screen as a fragment in R.id.layout and is the one OnSelectedButtonListener the
 * screens report button codes to, so all navigation, sharing and saving is decided here. Screens
 * go start, wound selection, game, end, each pushed on the back stack, with a yes/no prompt laid
 * over R.id.dialogLayout when a locked wound is picked. countADS and ads pace the interstitials.
 * mVideoAD1/mVideoAD2 hold whether wounds 2 and 3 are locked, and indexGame keeps the last wound
 * picked, so the prompt's answer knows which one to unlock.
 */
package com.garlerio.bloodywoundsphotoeditor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnSelectedButtonListener {
    /**
     * Used both as the key in soundMap and as the priority passed to SoundPool.load, and playSound
     * passes it to play.
     */
    public static final int HIT_SOUND_ID = 1;
    /**
     * Ends in a slash, so onEndClickButton can append a file name straight onto it.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +
            Environment.DIRECTORY_PICTURES + "/" + "BloodyWounds/";
    private static final String APP_VK = "com.vkontakte.android";
    private static final String APP_INSTA = "com.instagram.android";
    /**
     * Music stream level, read once when the activity is created and passed as both the left and
     * right volume.
     */
    public int volume;
    public SoundPool soundPool;
    public Map<Integer, Integer> soundMap;
    public String newPath;
    /**
     * ads: its parity picks which interstitial showADS tries. countADS: counts navigation events
     * since the last interstitial attempt. Both show methods act only once it exceeds 1 and then
     * reset it to 0. Several handlers raise it without showing anything, which brings the next ad
     * closer.
     */
    int ads = 1;
    int countADS = 1;
    int indexGame;
    AdsDialog appacheADS;
    private InterstitialAd mInterstitialAd;
    /**
     * true means wound 2 (for mVideoAD1) or wound 3 (for mVideoAD2) is still locked. Both start
     * true, are turned false in onDialogSelected, and are kept across recreation through the saved
     * state.
     */
    private boolean mVideoAD1;
    private boolean mVideoAD2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        MobileAds.initialize(this.getApplicationContext(), getString(R.string.AdMob_banner_bottom));
        AdView adView = (AdView) findViewById(R.id.adView);
        // Requests from the emulator and from the device named in R.string.ID_DEVICE get test ads
        // rather than live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        // A loaded interstitial can be shown only once, so a new one is requested as soon as the
        // shown one closes.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        
        appacheADS = new AdsDialog();
        // Same pattern for the Appache dialog: it reloads after each close so showADS finds it
        // loaded next time.
        appacheADS.setListener(new AppAcheAdsListener() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                requestNewAppacheADS();
            }
        });
        requestNewAppacheADS();

        UnityAds.initialize(this, getString(R.string.Unity_ID), null);

        // Defaults for a fresh start; the saved values below replace them when the activity is
        // recreated.
        mVideoAD1 = true;
        mVideoAD2 = true;

        // Done before the early return so a recreated activity also gets a sound pool, which
        // onDestroy releases.
        initializeSoundEffects(this);

        // A recreated activity gets its screens back from the fragment manager, so only the unlock
        // state is restored, also on the selection screen, and no second start screen is added.
        if (savedInstanceState != null) {
            mVideoAD1 = savedInstanceState.getBoolean("mVideoAD1");
            mVideoAD2 = savedInstanceState.getBoolean("mVideoAD2");
            indexGame = savedInstanceState.getInt("indexGame");
            SelectedFragment selectedFragment = (SelectedFragment) getSupportFragmentManager().findFragmentByTag("selected_fragment");
            if (selectedFragment != null) selectedFragment.setLock(mVideoAD1, mVideoAD2);
            return;
        }

        // First launch only. The start screen gets no back stack entry, so pressing back on it
        // finishes the activity.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        StartFragment startFragment = new StartFragment();
        fragmentTransaction.add(R.id.layout, startFragment, "start_fragment");
        fragmentTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("mVideoAD1", mVideoAD1);
        outState.putBoolean("mVideoAD2", mVideoAD2);
        outState.putInt("indexGame", indexGame);
    }

    @Override
    protected void onDestroy() {
        // onCreate makes a new pool, so this one is released with the activity.
        soundPool.release();
        soundPool = null;
        super.onDestroy();
    }

    private void requestNewAppacheADS() {
        appacheADS.LoadAd("YOUR_APPACHE_AD_ID",
                getApplicationContext());

    }

    // Alternates between the AdMob and Appache interstitials, at most every other call.
    public void showADS() {
        // countADS starts at 1, so the first call only raises it to 2. The second call tries an ad
        // (ads is 1, odd, so Appache) and leaves countADS at 1. The third call only raises it
        // again. The fourth tries AdMob. The counter resets even when the chosen ad isn't loaded.
        if (countADS > 1) {
            if (ads % 2 == 0) {
                if (mInterstitialAd.isLoaded())
                    mInterstitialAd.show();
            } else {
                if (appacheADS.isLoaded())
                    appacheADS.show(getSupportFragmentManager(), "tag");
            }
            countADS = 0;
            ads++;
        }
        countADS++;
    }

    /**
     * Unlike showADS, the counter resets only when an ad was loaded and shown, so while none is
     * loaded countADS keeps growing and the next loaded call shows at once.
     */
    public void showGoogleADS() {
        if (mInterstitialAd.isLoaded()) {
            if (countADS > 1) {
                mInterstitialAd.show();
                countADS = 0;
            }
        }
        countADS++;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void initializeSoundEffects(Context context) {
        // With one stream at most, starting a sound stops any that is still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundMap = new HashMap<Integer, Integer>();
        soundMap.put(HIT_SOUND_ID, soundPool.load(context, R.raw.hit, HIT_SOUND_ID));
    }

    private void playSound() {
        // soundPool is null after onDestroy, so a late callback plays nothing instead of failing.
        if (soundPool != null) {
            soundPool.play(HIT_SOUND_ID,
                    volume,
                    volume,
                    1, 0, 1.0f);
        }
    }

    @Override
    public void onStartFragmentSelected(int id) {
        // Plays for every code, including ones the switch ignores.
        playSound();
        // Codes from the start screen: 1 opens wound selection, 2 opens the link in
        // R.string.garlerio.
        switch (id) {
            case 1: {
                showGoogleADS();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                SelectedFragment selectedFragment = new SelectedFragment();
                // The lock state is pushed before the fragment's view exists;
                // SelectedFragment.onResume then hides the icons of unlocked wounds.
                selectedFragment.setLock(mVideoAD1, mVideoAD2);
                fragmentTransaction.replace(R.id.layout, selectedFragment, "selected_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 2: {
                // Opening the external link still counts toward the ad pacing.
                countADS++;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.garlerio)));
                startActivity(intent);
                break;
            }
        }

    }

    @Override
    public void onSelectedFragment(int id) {
        playSound();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        GameFragment gameFragment = new GameFragment();
        gameFragment.setIndexWound(id);
        // Stored for every code, 0 included, so onDialogSelected can tell which locked wound the
        // prompt was opened for.
        indexGame = id;
        switch (id) {
            case 1: {
                showGoogleADS();
                fragmentTransaction.replace(R.id.layout, gameFragment, "game_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
            case 2: {
                // If the wound is locked, the prompt is added over the selection screen with no
                // back stack entry. The selection screen stays live underneath, and onBackPressed
                // can remove the prompt by its tag.
                if (mVideoAD1) {
                    countADS++;
                    DialogFragment dialogFragment = new DialogFragment();
                    fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                    fragmentTransaction.commit();
                } else {
                    showGoogleADS();
                    fragmentTransaction.replace(R.id.layout, gameFragment, "game_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
            }
            case 3: {
                if (mVideoAD2) {
                    countADS++;
                    DialogFragment dialogFragment = new DialogFragment();
                    fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                    fragmentTransaction.commit();
                } else {
                    showGoogleADS();
                    fragmentTransaction.replace(R.id.layout, gameFragment, "game_fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
                break;
            }
            // Code 0 comes from the back image and is handled like the system back button,
            // including the ad pacing there.
            case 0: {
                onBackPressed();
                break;
            }
        }
    }

    @Override
    public void onGameFragment(int id) {
        // Code 0 goes back and code 1 opens the end screen. Any other code does nothing, not even
        // play the sound.
        switch (id) {
            case 0: {
                playSound();
                onBackPressed();
                break;
            }
            case 1: {
                playSound();
                showGoogleADS();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                EndFragment endFragment = new EndFragment();
                fragmentTransaction.replace(R.id.layout, endFragment, "end_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
        }
    }

    @Override
    public void onDialogSelected(int id) {
        playSound();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (id) {
            case 1: {
                // The remove relies on the prompt still being present under its tag.
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                fragmentTransaction.commit();
                break;
            }
            case 2:
                // Watching a video ad unlocks the selected locked wound.
                if (UnityAds.isInitialized() & UnityAds.isReady()) {
                    UnityAds.show(this);
                    // indexGame says which lock this clears; wound 1 never opens the prompt, so it
                    // has no flag.
                    if (indexGame == 2) mVideoAD1 = false;
                    if (indexGame == 3) mVideoAD2 = false;
                    fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                    fragmentTransaction.commit();
                    // The selection screen is still in place under the prompt, so its flags and
                    // lock icons are updated right away rather than on its next resume.
                    SelectedFragment selectedFragment = (SelectedFragment) fragmentManager.findFragmentByTag("selected_fragment");
                    selectedFragment.setLock(mVideoAD1, mVideoAD2);
                    selectedFragment.unLock();
                } else {
                    // If no video is ready, the prompt stays open so the user can press YES again.
                    Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onEndClickButton(int id) {
        playSound();
        // Every end-screen button counts toward the ad pacing, including back.
        countADS++;
        switch (id) {
            case 1: {
                shareResult(APP_INSTA);
                break;
            }
            case 2: {
                shareResult(APP_VK);
                break;
            }
            case 3: {
                // The current time in milliseconds gives each save its own file name under
                // SAVE_PATH.
                newPath = SAVE_PATH + System.currentTimeMillis() + ".jpg";
                copyFile(GameFragment.BASE_PATH, newPath);
                break;
            }
            case 4: {
                shareResult();
                break;
            }
            case 0: {
                onBackPressed();
                break;
            }
            // Replaces the current screen with a new start screen and pushes it on the back stack,
            // so back returns to the previous screen.
            case 5: {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                StartFragment startFragment = new StartFragment();
                fragmentTransaction.replace(R.id.layout, startFragment, "start_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            }
        }
    }

    /**
     * Sends the picture at BASE_PATH with no target package, leaving the system to choose which
     * app receives it.
     */
    private void shareResult() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/gif");
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(GameFragment.BASE_PATH)));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
        startActivity(sendIntent);
    }

    private void shareResult(String packageName) {

        // If the package is missing, isAppInstall has already shown the R.string.pack toast and
        // nothing is sent.
        if (isAppInstall(packageName)) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/gif");
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(GameFragment.BASE_PATH)));
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
            sendIntent.setPackage(packageName);
            startActivity(sendIntent);
        }
    }

    /**
     * Returns true only when the package manager finds the package. An unknown name throws
     * NameNotFoundException, which gives the toast and false.
     */
    private boolean isAppInstall(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
            Toast.makeText(this.getApplicationContext(), getString(R.string.pack), Toast.LENGTH_SHORT).show();
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(this.getApplicationContext(), getString(R.string.pack), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private void copyFile(String inputPath, String outputPath) {
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try {
            File newFile = new File(outputPath);
            // Creating the parent folders first lets the first save work when the BloodyWounds
            // folder doesn't exist yet.
            File parent = newFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // If the file already exists, createNewFile returns false, but the FileOutputStream
            // below truncates it anyway.
            newFile.createNewFile();
            fin = new FileInputStream(inputPath);
            fout = new FileOutputStream(outputPath);
            byte b[] = new byte[1024];
            int i = 0;
            // read returns the byte count or -1 at the end, and only that many bytes are written.
            // For example, a 2500-byte file is copied as 1024, 1024 and then 452 bytes.
            while ((i = fin.read(b)) != -1) {
                fout.write(b, 0, i);
            }
            fin.close();
            fout.flush();
            fout.close();
            // The success toast appears only after both streams have closed without an exception.
            Toast.makeText(this.getApplicationContext(), getString(R.string.save), Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            Log.e("tag", "copyFile", e);
            Toast.makeText(this.getApplicationContext(), getString(R.string.not_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("tag", "copyFile", e);
            Toast.makeText(this.getApplicationContext(), getString(R.string.not_saved), Toast.LENGTH_SHORT).show();
        } finally {
            // After a failure the files are still open; closing them again after a copy does
            // nothing.
            try {
                if (fin != null) fin.close();
                if (fout != null) fout.close();
            } catch (IOException e) {
                Log.e("tag", "copyFile", e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The prompt takes priority. If one exists, back only removes it, and only when it is
        // visible; an invisible prompt makes back do nothing.
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("dialog_fragment");
        if (dialogFragment != null) {
            if (dialogFragment.isVisible()) {
                fragmentTransaction.remove(dialogFragment);
                fragmentTransaction.commit();
            }
        } else {
            // An ad is tried only when a stacked screen is popped, not when back leaves the start
            // screen and exits.
            if (fragmentManager.getBackStackEntryCount() != 0) {
                showADS();
            }
            super.onBackPressed();
        }

    }
}
