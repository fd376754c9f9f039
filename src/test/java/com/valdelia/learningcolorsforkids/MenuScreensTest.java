/*
 * Robolectric tests of the menu and its screens: the persisted sound toggle, the learn pager, the
 * quiz, back navigation, the rate dialog, ads, and music across the lifecycle. Sound checks use
 * the SoundPool shadows to see which raw resources were played. The tests step through the app's
 * delayed sound chains by advancing the main looper by exactly the delays in AppConfig.
 * Preferences in "SCORE" are set before launch to start the app in a given state, and they are
 * read back afterwards.
 */
package com.valdelia.learningcolorsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Set;

public class MenuScreensTest extends AppHost {
    /**
     * Indexed by colour index, so the order must match the colour entries; the quiz check looks up
     * COLOR_SOUNDS[targetColorIndex].
     */
    static final int[] COLOR_SOUNDS = {R.raw.red, R.raw.green, R.raw.blue, R.raw.brown, R.raw.yellow, R.raw.orange_w,
            R.raw.purple, R.raw.pink, R.raw.black, R.raw.gray, R.raw.white};

    /**
     * Asks the shadow of whichever pool is active at call time.
     */
    boolean itemSoundPlayed(int rawRes) {
        return shadowOf(AppConfig.activePool).wasResourcePlayed(rawRes);
    }

    /**
     * The header background is a bitmap, and its top-left pixel is taken as the header's colour.
     */
    int headerColor() {
        return ((BitmapDrawable) activity.headerLayout.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void soundToggleMutesAndUnmutes() {
        launch();
        assertTrue(activity.titleMusic.isPlaying());

        // View id 2 is the sound toggle; its state is saved as MUTE 1 or 0.
        tap(2);
        assertEquals(2131099749, iconOf(activity.soundToggle));
        assertFalse(activity.titleMusic.isPlaying());
        assertEquals(1, score("MUTE"));

        tap(2);
        assertEquals(2131099795, iconOf(activity.soundToggle));
        assertTrue(activity.titleMusic.isPlaying());
        assertEquals(0, score("MUTE"));
    }

    @Test
    public void mutedStartKeepsTheMusicOff() {
        // Set before launch, so the startup path has to read the saved mute flag itself.
        setScore("MUTE", 1);
        launch();
        assertTrue(AppConfig.soundMuted);
        assertEquals(2131099749, iconOf(activity.soundToggle));
        assertFalse(activity.titleMusic.isPlaying());
        // View id 4 opens the quiz; the game music must stay off while muted too.
        tap(4);
        assertFalse(activity.gameMusic.isPlaying());
    }

    @Test
    public void learnShowsTheColorsItemsPageByPage() {
        launch();
        // View id 5 opens the learn screen, starting at red, which has five pages.
        tap(5);
        assertEquals(View.VISIBLE, activity.pagerLayout.getVisibility());
        assertEquals("Red", activity.pageTitle.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.red), headerColor());
        assertEquals(5, activity.pager.getAdapter().getCount());
        // The first item's sound is delayed by learnDelay, so it has not played yet.
        assertFalse(itemSoundPlayed(R.raw.red_1));
        idle(AppConfig.learnDelay);
        assertTrue(itemSoundPlayed(R.raw.red_1));
        // Waits until the image in view id 1 inside the pager has loaded.
        settle(() -> ((ImageView) activity.pager.findViewById(1)).getDrawable() != null);

        // 107 goes to the next page and 106 to the previous one; turning a page plays that page's
        // item sound at once.
        tap(107);
        assertEquals(1, activity.pager.getCurrentItem());
        assertTrue(itemSoundPlayed(R.raw.red_2));
        assertEquals(View.VISIBLE, activity.pagerPrevButton.getVisibility());
        tap(106);
        assertEquals(0, activity.pager.getCurrentItem());

        // 104 goes to the next colour and 103 to the previous one; a new colour again delays its
        // first sound by learnDelay.
        tap(104);
        assertEquals("Green", activity.pageTitle.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.green), headerColor());
        idle(AppConfig.learnDelay);
        assertTrue(itemSoundPlayed(R.raw.green_1));
        tap(103);
        assertEquals("Red", activity.pageTitle.getText().toString());
    }

    @Test
    public void learnRules() {
        launch();
        tap(5);
        // the colour arrows wrap at both ends; white's name is gray
        tap(103);
        assertEquals("White", activity.pageTitle.getText().toString());
        // White's title is drawn in gray, while red's is drawn in white, presumably so it shows on
        // a white header.
        assertEquals(activity.getResources().getColor(R.color.gray), activity.pageTitle.getCurrentTextColor());
        tap(104);
        assertEquals("Red", activity.pageTitle.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.white), activity.pageTitle.getCurrentTextColor());

        // page buttons: none back on the first page, none forward on the last
        assertEquals(View.GONE, activity.pagerPrevButton.getVisibility());
        // Four taps reach index 4, the last of red's five pages.
        for (int i = 0; i < 4; i++)
            tap(107);
        assertEquals(4, activity.pager.getCurrentItem());
        assertEquals(View.GONE, activity.pagerNextButton.getVisibility());
        assertEquals(View.VISIBLE, activity.pagerPrevButton.getVisibility());
    }

    @Test
    public void quizAsksAndAnswers() {
        launch();
        tap(4);
        assertEquals(View.VISIBLE, activity.quizLayout.getVisibility());
        int[] choices = {AppConfig.choiceIndex1, AppConfig.choiceIndex2, AppConfig.choiceIndex3};
        // The three answer choices must be distinct colours.
        assertEquals(3, Set.of(choices[0], choices[1], choices[2]).size());
        int target = AppConfig.targetColorIndex;
        assertTrue(target == choices[0] || target == choices[1] || target == choices[2]);
        assertEquals(AppConfig.colorEntries.get(target).name, activity.promptText.getText().toString());
        // The prompt sound plays straight away; the colour name follows after questionDelay.
        assertTrue(shadowOf(AppConfig.promptPool).wasResourcePlayed(R.raw.whichoneis));

        // a tap before the chain ends is ignored
        tap(206);
        // feedback1 is the mark under choice 206, which stays hidden because input is still off.
        assertEquals(View.INVISIBLE, activity.feedback1.getVisibility());
        idle(AppConfig.questionDelay);
        assertTrue(shadowOf(AppConfig.colorNamePool).wasResourcePlayed(COLOR_SOUNDS[target]));
        // After questionDelay only the name has played; input opens after a further inputDelay.
        assertFalse(AppConfig.inputEnabled);
        idle(AppConfig.inputDelay);
        assertTrue(AppConfig.inputEnabled);

        // The first choice unless it is the target, in which case the second; with choices {3, 7,
        // 1} and target 3 this gives 1, so view 207 is tapped.
        int wrong = choices[0] == target ? 1 : 0;
        tap(206 + wrong);
        ImageView[] marks = {activity.feedback1, activity.feedback2, activity.feedback3};
        assertEquals(View.VISIBLE, marks[wrong].getVisibility());
        // One of three refusal sounds plays, and the check accepts any of them.
        assertTrue(shadowOf(AppConfig.promptPool).wasResourcePlayed(R.raw.no_short)
                || shadowOf(AppConfig.promptPool).wasResourcePlayed(R.raw.no_2)
                || shadowOf(AppConfig.promptPool).wasResourcePlayed(R.raw.no_3));
        // A wrong answer leaves input on so the child can try again.
        assertTrue(AppConfig.inputEnabled);

        int right = choices[0] == target ? 0 : choices[1] == target ? 1 : 2;
        tap(206 + right);
        assertEquals(View.VISIBLE, marks[right].getVisibility());
        assertTrue(shadowOf(AppConfig.promptPool).wasResourcePlayed(R.raw.great)
                || shadowOf(AppConfig.promptPool).wasResourcePlayed(R.raw.welldone)
                || shadowOf(AppConfig.promptPool).wasResourcePlayed(R.raw.greatjob));
        // A right answer turns input off until the next question.
        assertFalse(AppConfig.inputEnabled);
        settle(() -> marks[right].getDrawable() != null);
        assertEquals(2131099805, iconOf(marks[right]));

        // Clears the played record so the next check sees only the new question's prompt.
        shadowOf(AppConfig.promptPool).clearPlayed();
        idle(AppConfig.questionDelay);
        // After questionDelay a new question starts: the mark hides and the prompt plays again.
        assertEquals(View.INVISIBLE, marks[right].getVisibility());
        assertTrue(shadowOf(AppConfig.promptPool).wasResourcePlayed(R.raw.whichoneis));
    }

    @Test
    public void backReturnsToTheMenuAndCancelsPendingSounds() {
        launch();
        // The rewarded-ad request list keeps growing across launches, so the count is taken as a
        // baseline.
        int rewardedLoads = RewardedAd.requestedAdUnitIds.size();
        tap(5);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        assertEquals(View.GONE, activity.pagerLayout.getVisibility());
        // The pending item sound was cancelled by back, so it never plays.
        idle(AppConfig.learnDelay);
        assertFalse(itemSoundPlayed(R.raw.red_1));
        // Going back to the menu requests one more rewarded ad.
        assertEquals(rewardedLoads + 1, RewardedAd.requestedAdUnitIds.size());

        tap(4);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.quizLayout.getVisibility());
        // Waiting out both quiz delays proves the colour name was cancelled as well.
        idle(AppConfig.questionDelay + AppConfig.inputDelay);
        assertFalse(shadowOf(AppConfig.colorNamePool).wasResourcePlayed(COLOR_SOUNDS[AppConfig.targetColorIndex]));

        tap(6);
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.menuLayout.getVisibility());
        assertEquals(View.GONE, activity.drawPageLayout.getVisibility());
    }

    @Test
    public void backOnTheMenuOffersTheRateDialogFromTheFourthPlay() {
        // Two rounds take PLAY_COUNT from 2 to 4: at 3 a back on the menu finishes the activity,
        // at 4 it shows the rate dialog instead.
        setScore("PLAY_COUNT", 2);
        launch();
        tap(5);
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        launch();
        tap(6);
        activity.onBackPressed();
        assertEquals(4, score("PLAY_COUNT"));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    /**
     * RATE_TYPE 0 with PLAY_COUNT 4 makes the very first back on the menu show the rate dialog.
     */
    void answerRateDialog(int button) {
        setScore("RATE_TYPE", 0);
        setScore("PLAY_COUNT", 4);
        launch();
        activity.onBackPressed();
        answerDialog(button);
    }

    @Test
    public void rateDialogAnswers() {
        // Negative stores RATE_TYPE 1 and finishes.
        answerRateDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, score("RATE_TYPE"));
        assertTrue(activity.isFinishing());

        // Positive stores 2, opens the app's store link and keeps the activity open.
        answerRateDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, score("RATE_TYPE"));
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith(PromoBannerManager.appPackageName));

        // Neutral stores 0, so the dialog can come back, and finishes.
        answerRateDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, score("RATE_TYPE"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsOnTheScreensWhileNotBought() {
        // The baseline is read before launch because launching alone requests one rewarded ad.
        int rewardedLoads = RewardedAd.requestedAdUnitIds.size();
        launch();
        // Each screen layout holds its own banner ad view.
        assertEquals(activity.pagerLayout, activity.pagerAd.getParent());
        assertEquals(activity.quizLayout, activity.quizAd.getParent());
        assertEquals(activity.drawPageLayout, activity.drawAd.getParent());
        assertEquals(rewardedLoads + 1, RewardedAd.requestedAdUnitIds.size());
    }

    @Test
    public void musicFollowsTheScreenAndTheLifeCycle() {
        launch();
        assertTrue(activity.titleMusic.isPlaying());
        tap(4);
        assertFalse(activity.titleMusic.isPlaying());
        assertTrue(activity.gameMusic.isPlaying());
        // The game music loops while a screen is open.
        assertTrue(activity.gameMusic.isLooping());

        // Pausing and stopping silences the music, and starting and resuming brings it back.
        controller.pause().stop();
        assertFalse(activity.gameMusic.isPlaying());
        controller.start().resume();
        assertTrue(activity.gameMusic.isPlaying());

        activity.onBackPressed();
        assertTrue(activity.titleMusic.isPlaying());
        assertFalse(activity.gameMusic.isPlaying());
        controller.pause();
        assertFalse(activity.titleMusic.isPlaying());
        controller.resume();
        assertTrue(activity.titleMusic.isPlaying());

        // Destroying the activity releases both players.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.titleMusic).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.gameMusic).getState());
    }
}
