/*
 * Drives the app through Robolectric with native graphics. Most tests start from the launcher
 * intent through the splash activity to the main activity, then press buttons by sending down and
 * up touch events to the activity window at each view's centre. They then check which fragment
 * fills the layout container, and the intents, toasts, sounds and picture file that result. The ad
 * classes keep their fill and shown flags in static fields shared by every test, so fillAds resets
 * them first and single tests turn fill off to take the no-ad paths. The static controller holds
 * the last launched main activity so a test can recreate it.
 */
package com.garlerio.bloodywoundsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.appache.appacheads.AdsDialog;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The jobs of ../shared/JOBS.md, driven as a user would: launched from the launcher activity, and
 * each button touched down and up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * The main activity under test, read by screen(); tests that recreate it put the new instance
     * here.
     */
    private MainActivity activity;
    /**
     * Static so the static launch() can set it; recreate() on it gives a new activity built from
     * the old one's saved state.
     */
    static ActivityController<MainActivity> controller;

    /**
     * The ad flags are static and outlive a test, so each test starts with every ad filling and
     * the interstitial count at zero; otherwise a test that set fill to false would change the
     * path of the next.
     */
    @Before
    public void fillAds() {
        InterstitialAd.fill = true;
        InterstitialAd.shown = 0;
        AdsDialog.fill = true;
        UnityAds.fill = true;
    }

    /** Starts the activity that the launcher starts. */
    static Activity startSplash() {
        // The launcher's intent is passed only as the start intent; the class started is
        // SplashActivity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.garlerio.bloodywoundsphotoeditor");
        // setup() takes the splash through create, start, resume and visible, so it has already
        // made its ad request when this returns.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    static MainActivity launch() {
        // The intent the splash started, read from its shadow, becomes the main activity's start
        // intent, so main gets whatever the splash put in it.
        Intent main = shadowOf(startSplash()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Lets posted work run, such as the banner setting its "Ad" label, before the start screen
        // is checked.
        idle();
        return controller.get();
    }

    /**
     * Runs main-looper tasks due within the next 100 ms of looper time, which covers work posted
     * with no delay but not the splash's five-second wait.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Touches the centre of the view down and up, as a finger on the screen. */
    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        // Window coordinates are needed because the event goes to the activity, which routes it
        // down the view tree by position, so whatever lies on top of the view at that point, such
        // as an open dialog, gets the touch.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        // Lifting at the same point counts as lifted inside the view, so buttons act instead of
        // only undoing their dimming.
        touch(activity, MotionEvent.ACTION_UP, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
        idle();
    }

    static void touch(Activity activity, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with one pointer and meta state 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Activity back handling starts tracking on key down and acts on the tracked key up, so both
     * are sent.
     */
    static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * The container each screen replaces; the unlock dialog goes into R.id.dialogLayout instead.
     */
    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout);
    }

    /**
     * With fill true the interstitial loads and its show() closes it at once, so the splash is
     * expected to have shown one ad, started main and finished.
     */
    @Test
    public void launchShowsTheLoadedInterstitialThenMain() {
        Activity splash = startSplash();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(1, InterstitialAd.shown);
    }

    /**
     * With no ad the splash falls back on a timer: nothing has started at 4.9 s, main has by 5 s.
     */
    @Test
    public void launchWithoutAdOpensMainAfterFiveSeconds() {
        InterstitialAd.fill = false;
        Activity splash = startSplash();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Back is pressed and the splash destroyed before its timer runs out, so idling past five
     * seconds must start nothing.
     */
    @Test
    public void backOnTheSplashOpensNothingLater() {
        InterstitialAd.fill = false;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        pressBack(splash.get());
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void startScreenOpensSelectionAndMoreGamesWithHitSound() {
        activity = launch();
        assertTrue(screen() instanceof StartFragment);
        // The banner's label shows its ad request filled during launch().
        assertEquals("Ad", ((TextView) activity.findViewById(R.id.adView)).getText().toString());
        tap(activity, R.id.buttonMoreGames);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(activity.getString(R.string.garlerio), view.getDataString());
        // More games opens an ACTION_VIEW intent on the address in R.string.garlerio and plays the
        // hit sound through the activity's soundPool.
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.hit));
        tap(activity, R.id.buttonStart);
        assertTrue(screen() instanceof SelectedFragment);
    }

    @Test
    public void woundSelectionOpensEditorOrUnlockDialogAndGoesBack() {
        activity = launch();
        tap(activity, R.id.buttonStart);
        // Wound 1 is open, so its lock shows on a later wound; tapping wound 3 opens the unlock
        // dialog over the selection screen instead of the editor.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLock1).getVisibility());
        tap(activity, R.id.button3);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.dialogLayout) instanceof DialogFragment);
        assertTrue(screen() instanceof SelectedFragment);
        tap(activity, R.id.imageViewNO);
        // The dialog is added under the tag "dialog_fragment", so a null lookup means it was
        // removed.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment"));
        tap(activity, R.id.imageViewBack);
        assertTrue(screen() instanceof StartFragment);
        tap(activity, R.id.buttonStart);
        tap(activity, R.id.button1);
        assertTrue(screen() instanceof GameFragment);
    }

    @Test
    public void unlockDialogUnlocksTheChosenWoundOnceAVideoIsReady() {
        activity = launch();
        tap(activity, R.id.buttonStart);
        tap(activity, R.id.button2);
        // With no video ready, yes only shows the wait toast and leaves the dialog open.
        UnityAds.fill = false;
        tap(activity, R.id.imageViewYES);
        assertEquals(activity.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment"));
        // The dialog takes the touches over the screen under it.
        tap(activity, R.id.button1);
        assertTrue(screen() instanceof SelectedFragment);
        UnityAds.fill = true;
        // With a video ready, yes closes the dialog and unlocks wound 2, the one chosen; the locks
        // are numbered from wound 2, so imageViewLock1 hides and imageViewLock2 stays on wound 3.
        tap(activity, R.id.imageViewYES);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewLock1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewLock2).getVisibility());
        // Made again, e.g. after a settings change, the activity keeps its screen and the unlock.
        activity = controller.recreate().get();
        idle();
        assertTrue(screen() instanceof SelectedFragment);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imageViewLock1).getVisibility());
        // Unlocked, wound 2 now opens the editor directly.
        tap(activity, R.id.button2);
        assertTrue(screen() instanceof GameFragment);
    }

    /**
     * The first back only removes the dialog, leaving the selection screen; a second back returns
     * to the start screen.
     */
    @Test
    public void backKeyClosesAnOpenDialogFirst() {
        activity = launch();
        tap(activity, R.id.buttonStart);
        tap(activity, R.id.button2);
        pressBack(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment"));
        assertTrue(screen() instanceof SelectedFragment);
        pressBack(activity);
        assertTrue(screen() instanceof StartFragment);
    }

    /** Opens the editor on wound 1 and answers the gallery with a plain sky-blue photo. */
    void openEditorWithPhoto() throws Exception {
        activity = launch();
        tap(activity, R.id.buttonStart);
        tap(activity, R.id.button1);
        // The editor has no photo yet and asks the gallery; the request is read from the shadow so
        // it can be answered.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A real PNG file in the cache folder, so the fragment's content resolver can open its
        // file URI and decode it.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // rgb(64, 192, 255) is 0x40C0FF, the colour checked later in the result.
        bitmap.eraseColor(Color.rgb(64, 192, 255));
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers RESULT_OK with the file URI to the fragment's onActivityResult, which loads and
        // shows the bitmap.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
    }

    @Test
    public void editorPutsTheWoundWhereTouchedAndWritesTheResult() throws Exception {
        openEditorWithPhoto();
        View picture = activity.findViewById(R.id.frameLayoutPicture);
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        // Offsets are added to the picture area's window position, so the last point is (60, 50)
        // inside the area, where the editor centres the wound.
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + 40, at[1] + 40);
        touch(activity, MotionEvent.ACTION_MOVE, at[0] + 60, at[1] + 50);
        touch(activity, MotionEvent.ACTION_UP, at[0] + 60, at[1] + 50);
        // Recreating checks that the wound offset and photo URI survive through saved state and
        // the photo loads again.
        activity = controller.recreate().get();
        idle();
        // Deleting first makes the later decode prove that this tap wrote the file.
        new File(GameFragment.BASE_PATH).delete();
        // Clears earlier plays so the hit sound checked below comes from the done tap.
        shadowOf(activity.soundPool).clearPlayed();
        tap(activity, R.id.imageViewDone);
        assertTrue(screen() instanceof EndFragment);
        assertTrue(shadowOf(activity.soundPool).wasResourcePlayed(R.raw.hit));
        Bitmap result = BitmapFactory.decodeFile(GameFragment.BASE_PATH);
        // The picture area is drawn at its own size, so result pixels share its coordinates.
        assertEquals(picture.getWidth(), result.getWidth());
        // (60, 50), where the wound's centre was left, is expected dark red; a point 20 px in from
        // the bottom-right corner is expected to show the photo's sky blue.
        assertColor(0x8B0000, result.getPixel(60, 50));
        assertColor(0x40C0FF, result.getPixel(result.getWidth() - 20, result.getHeight() - 20));
    }

    /**
     * JPEG shifts colours slightly, so each channel may differ by up to 15: for 0x8B0000, red 139
     * accepts 124 to 154. The pixel's hex is the failure message.
     */
    static void assertColor(int expected, int pixel) {
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 16
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 16
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 16);
    }

    @Test
    public void galleryLeftWithoutChoiceKeepsTheEditorEmpty() {
        activity = launch();
        tap(activity, R.id.buttonStart);
        tap(activity, R.id.button1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        // Null data, as a gallery left without a choice gives; the fragment checks the result code
        // and data before reading the URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(screen() instanceof GameFragment);
        assertNull(((ImageView) activity.findViewById(R.id.imageViewPhoto)).getDrawable());
    }

    @Test
    public void resultScreenSavesAndSharesThePicture() throws Exception {
        openEditorWithPhoto();
        tap(activity, R.id.imageViewDone);
        assertNotNull(((ImageView) activity.findViewById(R.id.imageViewResult)).getDrawable());
        tap(activity, R.id.imageViewSave);
        // Save copies result.jpg into SAVE_PATH under a name of digits; the same length as the
        // original is taken as a full copy.
        assertEquals(activity.getString(R.string.save), ShadowToast.getTextOfLatestToast());
        File saved = new File(activity.newPath);
        assertTrue(saved.getName().matches("\\d+\\.jpg"));
        // SAVE_PATH ends with a slash and getParent() does not, hence the one added.
        assertEquals(MainActivity.SAVE_PATH, saved.getParent() + "/");
        assertEquals(new File(GameFragment.BASE_PATH).length(), saved.length());
        tap(activity, R.id.imageViewShare);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(new File(GameFragment.BASE_PATH)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // Installing a package of this name in the shadow package manager lets the matching share
        // button find its app; the intent it starts is aimed at that package.
        PackageInfo vk = new PackageInfo();
        vk.packageName = "com.vkontakte.android";
        shadowOf(activity.getPackageManager()).installPackage(vk);
        tap(activity, R.id.imageViewVK);
        assertEquals("com.vkontakte.android", shadowOf(activity).getNextStartedActivity().getPackage());
        // Back on the result screen returns to the editor, not to the selection screen.
        tap(activity, R.id.imageViewBack);
        assertTrue(screen() instanceof GameFragment);
    }

    @Test
    public void shareToAnAbsentAppOnlyShowsAToast() throws Exception {
        openEditorWithPhoto();
        tap(activity, R.id.imageViewDone);
        // No app of that button is installed, so only the pack toast shows and nothing starts.
        tap(activity, R.id.imageViewINST);
        assertEquals(activity.getString(R.string.pack), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backShowsTheTwoInterstitialsInTurnEveryOtherTime() {
        activity = launch();
        // The splash already showed one interstitial, so the count restarts here.
        InterstitialAd.shown = 0;
        tap(activity, R.id.buttonStart);
        assertEquals(0, InterstitialAd.shown);
        pressBack(activity);
        // The first back shows the other ad dialog, found under the tag "tag".
        AdsDialog appache = (AdsDialog) activity.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(appache.getDialog().isShowing());
        // Dismissing it reports the ad closed to the app's listener so the flow goes on.
        appache.dismiss();
        idle();
        tap(activity, R.id.buttonStart);
        pressBack(activity);
        // The second back shows an interstitial instead and no dialog; the next step, opening
        // wound 1, shows another.
        assertEquals(1, InterstitialAd.shown);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag"));
        tap(activity, R.id.buttonStart);
        tap(activity, R.id.button1);
        assertEquals(2, InterstitialAd.shown);
    }
}
