package com.valdelia.learningcolorsforkids;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Random;

/**
 * Registers itself as the touch listener of nearly every tappable view it builds, so one onTouch
 * handles menu, learn, quiz and drawing input by view id.
 */
public class MainActivity extends androidx.fragment.app.FragmentActivity implements View.OnTouchListener {
    /**
     * Reassigned by each preference getter and setter to either the SCORE or the CHOICE file, so
     * it holds whichever file was opened last; code that needs a given file opens it again rather
     * than trusting this field.
     */
    SharedPreferences prefs;
    /**
     * Looked up in onCreate from the inflated activity layout. Every build method adds its screen
     * to it, so it must be set before any of them runs.
     */
    RelativeLayout rootLayout;

    ViewGroup pagerLayout;
    androidx.viewpager.widget.ViewPager pager;

    TextView pageTitle;

    ImageView nextArrow;

    ImageView prevArrow;
    /**
     * Holds the header backdrop most recently decoded by setLearnColor or nextQuestion; onDestroy
     * recycles whichever one it holds last.
     */
    public Bitmap headerBitmap;
    public Bitmap backgroundBitmap;
    /**
     * Written only by checkStoragePermission and onRequestPermissionsResult; saveDrawing reads it
     * right after calling checkStoragePermission.
     */
    boolean storagePermitted = false;
    /**
     * Created at the end of onCreate with inSampleSize 2, so setRandomImage decodes quiz pictures
     * at half width and half height, a quarter of the pixels. It must exist before the first quiz
     * question is built.
     */
    public BitmapFactory.Options decodeOptions;
    /**
     * Created at the end of onCreate and attached to the pager each time showLearnPage runs, which
     * makes the pager rebuild its pages from the current currentItems list.
     */
    androidx.viewpager.widget.PagerAdapter pagerAdapter;
    /**
     * Holds the last quiz picture decoded by setRandomImage; each choice image view keeps its own
     * bitmap, and onDestroy recycles only the one held here.
     */
    public Bitmap itemBitmap;
    ImageView pagerNextButton;
    ImageView pagerPrevButton;
    RelativeLayout headerLayout;
    ViewGroup quizLayout;
    RelativeLayout promptLayout;
    TextView promptText;
    RelativeLayout choiceLayout1;
    RelativeLayout choiceLayout2;
    RelativeLayout choiceLayout3;
    ImageView choiceImage1;
    ImageView choiceImage2;
    ImageView choiceImage3;
    ImageView feedback1;
    ImageView feedback2;
    ImageView feedback3;
    ViewGroup drawPageLayout;
    RelativeLayout overlayLayout;
    DrawingView drawingView;
    ListView colorList;
    ImageView penSmallButton;
    ImageView penMediumButton;
    ImageView eraserButton;
    ImageView newPageButton;
    ImageView saveButton;
    ImageView gridButton;
    GridView pageGrid;
    ImageGridAdapter gridAdapter;
    ViewGroup menuLayout;
    TextView titleText;
    ImageView soundToggle;
    ImageView removeAdsButton;
    TextView practiceButton;
    TextView bookButton;
    MediaPlayer titleMusic;
    MediaPlayer gameMusic;
    /**
     * 1 means small pen, 2 medium pen, 3 eraser. selectPenButton and deselectPenButton animate the
     * matching button and do nothing for any other value.
     */
    int penChoice;
    /**
     * Set in buildDrawPage to one eighth of the tool panel width; a selected pen button is
     * animated to this x position inside the panel.
     */
    int penOffset;
    TextView learnButton;
    /**
     * Created while the activity object is constructed on the main thread, so every posted
     * Runnable runs there too. showMainMenu removes all four Runnables below to stop a learn or
     * quiz sequence in progress.
     */
    final Handler handler = new Handler();
    /**
     * Posted by showLearnPage after AppConfig.learnDelay to speak the item on the pager's first
     * page, index 0 of currentItems.
     */
    final Runnable playPromptRunnable = new Runnable() {
        @Override
        public void run() {
            playItemSound(0);
        }
    };

    /**
     * Second step of a quiz question: it runs AppConfig.questionDelay after nextQuestion played
     * the prompt, speaks the target color's name from colorNamePool, then schedules input to
     * reopen after AppConfig.inputDelay.
     */
    final Runnable playColorNameRunnable = new Runnable() {
        @Override
        public void run() {
            // getColorSoundId only matches against the three current choices, and pickQuizChoices
            // always sets the target to one of them, so the lookup finds the target's own sound.
            int colorNameSoundId = getColorSoundId(
                    AppConfig.colorEntries.get(AppConfig.targetColorIndex).colorRes
            );
            AppConfig.colorNamePool.play(colorNameSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            handler.postDelayed(enableInputRunnable, AppConfig.inputDelay);
        }
    };

    /**
     * Posted by playCorrectFeedback, so a new question appears AppConfig.questionDelay after a
     * right answer.
     */
    final Runnable nextQuestionRunnable = new Runnable() {
        @Override
        public void run() {
            nextQuestion();
        }
    };
    /**
     * Last step of the question sequence; until it runs, onTouch ignores taps on the three choice
     * images.
     */
    final Runnable enableInputRunnable = new Runnable() {
        @Override
        public void run() {
            AppConfig.inputEnabled = true;
        }
    };
    final String adUnitId = "YOUR_REWARDED_AD_UNIT_ID";
    /**
     * Non-null only between a successful load and the moment the ad is dismissed or fails to show;
     * showRewardedAd checks it before showing.
     */
    private com.google.android.gms.ads.rewarded.RewardedAd rewardedAd;
    /**
     * onBackPressed offers the rate dialog only when the stored play count is greater than this;
     * with 3 that is from the fourth start of practice, learn or book onward.
     */
    int ratePromptCount = 3;
    /**
     * Points at one of the eleven category lists, chosen by setLearnColor. The pager adapter and
     * playItemSound read it, so it must be set before the learn page is shown.
     */
    public ArrayList<ColorItem> currentItems;
    /**
     * The eleven lists are indexed 0 to 10 by setLearnColor and setRandomImage, the same index as
     * AppConfig.colorEntries. They are created empty in loadResources before registerColorItems
     * runs; setRandomImage needs each to be non-empty, because Random.nextInt(0) throws.
     */
    public ArrayList<ColorItem> category0Items;
    public ArrayList<ColorItem> category1Items;
    public ArrayList<ColorItem> category2Items;
    public ArrayList<ColorItem> category3Items;
    public ArrayList<ColorItem> category4Items;
    public ArrayList<ColorItem> category5Items;
    public ArrayList<ColorItem> category6Items;
    public ArrayList<ColorItem> category7Items;
    public ArrayList<ColorItem> category8Items;
    public ArrayList<ColorItem> category9Items;
    public ArrayList<ColorItem> category10Items;
    /**
     * Set by buildQuitDialog and reused by onBackPressed to size the dialog's window after showing
     * it.
     */
    int dialogSize;
    /**
     * Only buildQuitDialog assigns it; onBackPressed picks between this dialog and the rate dialog
     * by whether it is null.
     */
    Dialog quitDialog;
    /**
     * Shared by checkStoragePermission and onRequestPermissionsResult so the write-permission
     * answer can be recognised.
     */
    final int permissionRequestCode = 1;
    /**
     * One shared generator for quiz colors, the target, item pictures and feedback sounds.
     */
    Random random = new Random();
    /**
     * Each banner stays null when ads are removed, and each build method adds its banner to the
     * layout only when it is non-null.
     */
    AdView pagerAd;
    AdView quizAd;
    AdView drawAd;
    /**
     * Set in onCreate from the stored BUY count before any ad or build method runs; every ad path
     * checks it first.
     */
    public Boolean adsRemoved = false;

    /**
     * Only raises the volume, never lowers it. With a maximum of 15, a current level below 15 / 3
     * = 5 is set to 15 / 2 = 7.
     */
    public void raiseMediaVolume()
    {
        AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if (currentVolume < maxVolume / 3) {
            int newVolume = maxVolume / 2;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }
    }

    /**
     * Returns 0 when nothing was saved; onCreate treats any positive value as muted.
     */
    public int getMuteSetting()
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return prefs.getInt("MUTE", 0);
    }


    /**
     * Reads CHOICE_TYPE from the CHOICE file, 0 if never saved; the promo buttons in the quit
     * dialog write 1.
     */
    public int getChoiceType()
    {
        prefs = this.getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        return prefs.getInt("CHOICE_TYPE", 0);
    }

    /**
     * Any positive value turns ads off in onCreate; showRemoveAdsDialog stores 1 after a
     * successful purchase.
     */
    public int getBuyCount()
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return prefs.getInt("BUY", 0);
    }

    /**
     * 0 when absent or after resetChoicePrefs; incrementNoCount reads it to add one.
     */
    public int getNoCount()
    {
        prefs = this.getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        return prefs.getInt("NO_COUNT", 0);
    }
    /**
     * Counts starts of practice, learn and book from the menu; onBackPressed compares it with
     * ratePromptCount.
     */
    public int getPlayCount()
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return prefs.getInt("PLAY_COUNT", 0);
    }

    public int getCode()
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return prefs.getInt("CODE", 0);
    }

    /**
     * 0 means never answered or answered later, 1 no, 2 yes; onBackPressed shows the rate dialog
     * only while it is 0.
     */
    public int getRateType()
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        return prefs.getInt("RATE_TYPE", 0);
    }

    /**
     * Below Android 11 (API 30) this asks for the write permission with permissionRequestCode, which
     * onRequestPermissionsResult checks. From API 30 on it opens the all-files access settings
     * screen. storagePermitted stays false until a later call finds access granted.
     */
    public void checkStoragePermission()
    {
        // all-files access only exists from Android 11 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives later in onRequestPermissionsResult, which saves the drawing
                // right away if the permission is granted.
                androidx.core.app.ActivityCompat.requestPermissions(
                        this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode
                );
            } else
                storagePermitted = true;
        } else {
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The package URI makes the settings screen open on this app's own entry instead
                // of a list of apps.
                intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                startActivity(intent);
            } else
                storagePermitted = true;
        }
    }

    /**
     * Like every setter here, it uses commit, which writes the value before returning, so a read
     * right after sees it.
     */
    public void saveCode(int newCode)
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CODE", newCode);
        editor.commit();
    }

    public void saveMuteSetting(int newMute)
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MUTE", newMute);
        editor.commit();
    }

    public void saveBuyCount(int newBuy)
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("BUY", newBuy);
        editor.commit();
    }

    public void saveRateType(int newRateType)
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("RATE_TYPE", newRateType);
        editor.commit();
    }

    public void saveChoiceType(int newChoiceType)
    {
        prefs = this.getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CHOICE_TYPE", newChoiceType);
        editor.commit();
    }

    /**
     * Clears both CHOICE keys to 0 in a single commit.
     */
    public void resetChoicePrefs()
    {
        prefs = this.getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("CHOICE_TYPE", 0);
        editor.putInt("NO_COUNT", 0);
        editor.commit();
    }

    /**
     * Read, add one, write: getNoCount reopens the same file and returns the stored value before
     * the new one is put, so a stored 2 becomes 3.
     */
    public void incrementNoCount()
    {
        prefs = this.getSharedPreferences("CHOICE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NO_COUNT", getNoCount() + 1);
        editor.commit();
    }

    /**
     * Same read-add-write pattern as incrementNoCount on the SCORE file; called once for each
     * practice, learn or book tap on the menu.
     */
    public void incrementPlayCount()
    {
        prefs = this.getSharedPreferences("SCORE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PLAY_COUNT", getPlayCount() + 1);
        editor.commit();
    }

    /**
     * Compares colorRes with the entries of the three current quiz choices in order and returns
     * the first match's sound id, or 0 when none match. With choices 4, 0 and 7 and the color of
     * entry 0, the second branch returns entry 0's sound id. It depends on pickQuizChoices having
     * set the three choice indices.
     */
    public int getColorSoundId(int colorRes)
    {
        int returnSound = 0;

        if (colorRes == AppConfig.colorEntries.get(AppConfig.choiceIndex1).colorRes)
        {
            returnSound = AppConfig.colorEntries.get(AppConfig.choiceIndex1).soundId;
        }
        else if (colorRes == AppConfig.colorEntries.get(AppConfig.choiceIndex2).colorRes)
        {
            returnSound = AppConfig.colorEntries.get(AppConfig.choiceIndex2).soundId;
        }
        else if (colorRes == AppConfig.colorEntries.get(AppConfig.choiceIndex3).colorRes)
        {
            returnSound = AppConfig.colorEntries.get(AppConfig.choiceIndex3).soundId;
        }

        return returnSound;
    }

    /**
     * Registers 52 items across categories 1 to 11, four or five per category, with positions
     * counting from 1 inside each. It runs last in loadResources, after the category lists and
     * sound pools have been created.
     */
    public void registerColorItems()
    {
        // image resource, color category, position
        ColorItem.register(2131099788, 1, 1, this);
        ColorItem.register(2131099789, 1, 2, this);
        ColorItem.register(2131099790, 1, 3, this);
        ColorItem.register(2131099791, 1, 4, this);
        ColorItem.register(2131099792, 1, 5, this);

        ColorItem.register(2131099732, 2, 1, this);
        ColorItem.register(2131099733, 2, 2, this);
        ColorItem.register(2131099734, 2, 3, this);
        ColorItem.register(2131099735, 2, 4, this);
        ColorItem.register(2131099736, 2, 5, this);

        ColorItem.register(2131099669, 3, 1, this);
        ColorItem.register(2131099670, 3, 2, this);
        ColorItem.register(2131099671, 3, 3, this);
        ColorItem.register(2131099672, 3, 4, this);
        ColorItem.register(2131099673, 3, 5, this);

        ColorItem.register(2131099674, 4, 1, this);
        ColorItem.register(2131099675, 4, 2, this);
        ColorItem.register(2131099676, 4, 3, this);
        ColorItem.register(2131099677, 4, 4, this);
        ColorItem.register(2131099678, 4, 5, this);

        ColorItem.register(2131099801, 5, 1, this);
        ColorItem.register(2131099802, 5, 2, this);
        ColorItem.register(2131099803, 5, 3, this);
        ColorItem.register(2131099804, 5, 4, this);

        ColorItem.register(2131099764, 6, 1, this);
        ColorItem.register(2131099765, 6, 2, this);
        ColorItem.register(2131099766, 6, 3, this);
        ColorItem.register(2131099767, 6, 4, this);
        ColorItem.register(2131099768, 6, 5, this);

        ColorItem.register(2131099784, 7, 1, this);
        ColorItem.register(2131099785, 7, 2, this);
        ColorItem.register(2131099786, 7, 3, this);
        ColorItem.register(2131099787, 7, 4, this);

        ColorItem.register(2131099781, 8, 1, this);
        ColorItem.register(2131099780, 8, 2, this);
        ColorItem.register(2131099782, 8, 3, this);
        ColorItem.register(2131099783, 8, 4, this);

        ColorItem.register(2131099664, 9, 1, this);
        ColorItem.register(2131099666, 9, 2, this);
        ColorItem.register(2131099667, 9, 3, this);
        ColorItem.register(2131099668, 9, 4, this);
        ColorItem.register(2131099665, 9, 5, this);

        ColorItem.register(2131099727, 10, 1, this);
        ColorItem.register(2131099728, 10, 2, this);
        ColorItem.register(2131099729, 10, 3, this);
        ColorItem.register(2131099730, 10, 4, this);
        ColorItem.register(2131099731, 10, 5, this);

        ColorItem.register(2131099796, 11, 1, this);
        ColorItem.register(2131099797, 11, 2, this);
        ColorItem.register(2131099798, 11, 3, this);
        ColorItem.register(2131099799, 11, 4, this);
        ColorItem.register(2131099800, 11, 5, this);
    }

    /**
     * Lays out the drawing screen as three columns, a tool panel pushed partly off the left edge,
     * the drawing surface and a color list on the right, plus an optional bottom banner. It
     * publishes AppConfig.panelSize and AppConfig.drawingWidth, which openDrawingPage uses to
     * scale pages, and ends with the small pen selected.
     */
    public void buildDrawPage()
    {
        drawPageLayout = new RelativeLayout(this);

        if (!adsRemoved) {
            drawAd = new AdView(this);
            drawAd.setAdUnitId("YOUR_DRAW_BANNER_AD_UNIT_ID");
            drawAd.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        RelativeLayout.LayoutParams adParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        drawAd.setLayoutParams(adParams2);
            com.google.android.gms.ads.AdRequest adRequest2 = new com.google.android.gms.ads.AdRequest.Builder().build();
        drawAd.loadAd(adRequest2);
        }

        // On a 1280 by 720 screen: panel 120, inset 60, tool panel 180, penOffset 22, small
        // buttons 158 by 63, large buttons 120 wide drawn at 90, large inset 15, drawing width
        // 1280 - (120 + 180 - 60) = 1040.
        int buttonPanelHeight = AppConfig.screenHeight * 6 / 36;
        AppConfig.panelSize = buttonPanelHeight;
        int buttonPanelWidth = AppConfig.screenWidth;

        int overlayWidth = buttonPanelHeight;
        int toolPanelInset = overlayWidth / 2;
        int toolPanelWidth = overlayWidth + toolPanelInset;
        // selected pen buttons slide out by this much
        penOffset = toolPanelWidth / 8;
        int toolSmallButtonWidth = toolPanelWidth - penOffset;
        int toolSmallButtonHeight = toolSmallButtonWidth * 2 / 5;
        int toolLargeButtonWidth = toolPanelWidth - toolPanelInset;
        int toolLargeButtonSize = toolLargeButtonWidth * 3 / 4;
        int largeButtonInset = toolLargeButtonWidth / 8;
        // Screen width minus the visible part of the tool panel (toolPanelWidth - toolPanelInset)
        // and the color list column (buttonPanelHeight), so the three columns fill the width
        // exactly: 120 + 1040 + 120 = 1280 in the example above.
        int drawingWidth = buttonPanelWidth - (buttonPanelHeight + toolPanelWidth - toolPanelInset);
        AppConfig.drawingWidth = drawingWidth;

        RelativeLayout toolPanel = new RelativeLayout(this);
        // Ids 301 to 309 tie the RelativeLayout rules below to these views, and 302 to 308 are
        // also the keys onTouch switches on.
        toolPanel.setId(301);
        toolPanel.setBackgroundDrawable(getResources().getDrawable(2131099655));

        penSmallButton = new ImageView(this);
        penSmallButton.setId(302);
        penSmallButton.setImageResource(2131099680);
        penSmallButton.setOnTouchListener(this);

        penMediumButton = new ImageView(this);
        penMediumButton.setId(303);
        penMediumButton.setImageResource(2131099770);
        penMediumButton.setOnTouchListener(this);

        eraserButton = new ImageView(this);
        eraserButton.setId(304);
        eraserButton.setImageResource(2131099724);
        eraserButton.setOnTouchListener(this);

        ImageView modeSpacer = new ImageView(this);
        modeSpacer.setId(305);

        newPageButton = new ImageView(this);
        newPageButton.setId(306);
        newPageButton.setImageResource(2131099750);
        newPageButton.setOnTouchListener(this);

        saveButton = new ImageView(this);
        saveButton.setId(307);
        saveButton.setImageResource(2131099793);
        saveButton.setOnTouchListener(this);

        gridButton = new ImageView(this);
        gridButton.setId(308);
        gridButton.setImageResource(2131099737);
        gridButton.setOnTouchListener(this);

        drawingView = new DrawingView(this);
        drawingView.setId(309);
        drawingView.setBackgroundDrawable(getResources().getDrawable(2131099657));

        RelativeLayout listPanel = new RelativeLayout(this);
        listPanel.setBackgroundDrawable(getResources().getDrawable(2131099655));

        colorList = new ListView(this);
        colorList.setDivider(getResources().getDrawable(android.R.color.transparent));
        ColorPaletteAdapter paletteAdapter = new ColorPaletteAdapter(this, AppConfig.colorEntries);
        colorList.setAdapter(paletteAdapter);

        RelativeLayout.LayoutParams drawPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams toolPanelLayoutParams = new RelativeLayout.LayoutParams (
                toolPanelWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The negative left margin hides the inset part of the panel off-screen, leaving
        // toolPanelWidth - toolPanelInset visible; a pen button moved to x = penOffset therefore
        // shows more of itself.
        toolPanelLayoutParams.setMargins(-toolPanelInset, 0, 0, 0);
        toolPanelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        int smallButtonVMargin = toolSmallButtonWidth / 12;
        // The pen buttons stack upward from the centered spacer: the eraser sits above the spacer,
        // the small pen above the eraser and the medium pen above the small pen.
        RelativeLayout.LayoutParams smallButton1Params = new RelativeLayout.LayoutParams(
                toolSmallButtonWidth, toolSmallButtonHeight);
        smallButton1Params.setMargins(0, smallButtonVMargin, 0, smallButtonVMargin);
        smallButton1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        smallButton1Params.addRule(RelativeLayout.ABOVE, penSmallButton.getId());
        smallButton1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams smallButton2Params = new RelativeLayout.LayoutParams(
                toolSmallButtonWidth, toolSmallButtonHeight);
        smallButton2Params.setMargins(0, smallButtonVMargin, 0, smallButtonVMargin);
        smallButton2Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        smallButton2Params.addRule(RelativeLayout.ABOVE, eraserButton.getId());
        smallButton2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams smallButton3Params = new RelativeLayout.LayoutParams(
                toolSmallButtonWidth, toolSmallButtonHeight);
        // The eraser's bottom margin is four times the others, leaving a wider gap between the pen
        // group and the spacer below it.
        smallButton3Params.setMargins(0, smallButtonVMargin, 0, smallButtonVMargin * 4);
        smallButton3Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        smallButton3Params.addRule(RelativeLayout.ABOVE, modeSpacer.getId());
        smallButton3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);


        // spacer
        RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams (
                0, 0);
        // A zero-size view centered in the panel, used only as the anchor that splits the pen
        // buttons above from the page buttons below.
        spacerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        spacerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Large buttons are shifted right past the hidden inset so they sit in the visible part:
        // 60 + 15 = 75 pixels in the example, so a 90 pixel button spans 75 to 165 of the panel's
        // 60 to 180 visible range.
        int largeButtonMargin = toolPanelInset + largeButtonInset;
        RelativeLayout.LayoutParams largeButton1Params = new RelativeLayout.LayoutParams(
                toolLargeButtonSize, toolLargeButtonSize);
        largeButton1Params.setMargins(largeButtonMargin, smallButtonVMargin, 0, smallButtonVMargin);
        largeButton1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The page buttons stack downward: new page below the spacer, save below new page, grid
        // below save.
        largeButton1Params.addRule(RelativeLayout.BELOW, modeSpacer.getId());
        largeButton1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams largeButton2Params = new RelativeLayout.LayoutParams(
                toolLargeButtonSize, toolLargeButtonSize);
        largeButton2Params.setMargins(largeButtonMargin, smallButtonVMargin, 0, smallButtonVMargin);
        largeButton2Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        largeButton2Params.addRule(RelativeLayout.BELOW, newPageButton.getId());
        largeButton2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams largeButton3Params = new RelativeLayout.LayoutParams(
                toolLargeButtonSize, toolLargeButtonSize);
        largeButton3Params.setMargins(largeButtonMargin, smallButtonVMargin, 0, smallButtonVMargin);
        largeButton3Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        largeButton3Params.addRule(RelativeLayout.BELOW, saveButton.getId());
        largeButton3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams drawingParams = new RelativeLayout.LayoutParams(drawingWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The drawing view starts at the tool panel's right edge, which is on-screen at
        // toolPanelWidth - toolPanelInset because of the negative margin.
        drawingParams.addRule(RelativeLayout.RIGHT_OF, toolPanel.getId());

        // The color list column is as wide as buttonPanelHeight, the same amount subtracted when
        // drawingWidth was computed.
        RelativeLayout.LayoutParams listPanelLayoutParams = new RelativeLayout.LayoutParams(
                buttonPanelHeight, RelativeLayout.LayoutParams.MATCH_PARENT);
        listPanelLayoutParams.addRule(RelativeLayout.RIGHT_OF, drawingView.getId());

        // list params

        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        listViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        drawPageLayout.setLayoutParams(drawPanelParams);

        toolPanel.setLayoutParams(toolPanelLayoutParams);

        penMediumButton.setLayoutParams(smallButton1Params);

        penSmallButton.setLayoutParams(smallButton2Params);

        eraserButton.setLayoutParams(smallButton3Params);

        modeSpacer.setLayoutParams(spacerParams);

        newPageButton.setLayoutParams(largeButton1Params);

        saveButton.setLayoutParams(largeButton2Params);

        gridButton.setLayoutParams(largeButton3Params);

        drawingView.setLayoutParams(drawingParams);

        listPanel.setLayoutParams(listPanelLayoutParams);
        colorList.setLayoutParams(listViewParams);

        // add to view structure
        listPanel.addView(colorList);
        toolPanel.addView(penMediumButton);
        toolPanel.addView(penSmallButton);
        toolPanel.addView(eraserButton);
        toolPanel.addView(modeSpacer);
        toolPanel.addView(newPageButton);
        toolPanel.addView(saveButton);
        toolPanel.addView(gridButton);

        drawPageLayout.addView(toolPanel);
        drawPageLayout.addView(drawingView);
        drawPageLayout.addView(listPanel);
        rootLayout.addView(drawPageLayout);
        // drawAd is null whenever ads are removed, since only the branch above assigns it.
        if (drawAd != null) {
            drawPageLayout.addView(drawAd);
        }
        // Starts on the small pen; AppConfig.penSize was already set to the small size in
        // loadResources, so only the button needs moving here.
        penChoice = 1;
        selectPenButton();
    }

    /**
     * Slides the currently chosen pen button back to x = 0 over 200 ms. It must run before
     * penChoice changes, or the newly chosen button would be moved back instead of the old one.
     */
    private void deselectPenButton() {
        ImageView button;
        if (penChoice == 1)
            button = penSmallButton;
        else if (penChoice == 2)
            button = penMediumButton;
        else if (penChoice == 3)
            button = eraserButton;
        else
            return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(button, "x", 0F);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Same sequence as the 302 case in onTouch: move the old button back, choose 1, slide the new
     * one out, then set the pen size and leave eraser mode.
     */
    public void selectSmallPen()
    {
        deselectPenButton();
        penChoice = 1;
        selectPenButton();
        AppConfig.penSize = AppConfig.smallPenSize;
        AppConfig.eraserMode = false;
    }

    /**
     * Animates the chosen button's x to penOffset so it sticks out further than the others; x is
     * measured inside the tool panel, whose left edge lies off-screen by the inset.
     */
    private void selectPenButton() {
        ImageView button;
        if (penChoice == 1)
            button = penSmallButton;
        else if (penChoice == 2)
            button = penMediumButton;
        else if (penChoice == 3)
            button = eraserButton;
        else
            return;
        ObjectAnimator animator = ObjectAnimator.ofFloat(button, "x", penOffset);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Used by the header arrows after learnIndex changes: setLearnColor swaps items, sound pool
     * and header art, then showLearnPage resets the pager to page 0 and schedules its sound.
     */
    private void refreshLearnPage()
    {
        setLearnColor(AppConfig.learnIndex);
        showLearnPage();
    }

    /**
     * Decodes the chosen page picture, scales it to the drawing column's width with its aspect
     * ratio kept, hands it to drawingView.loadPage and switches to the drawing screen.
     */
    private void openDrawingPage(int index)
    {
        int pageResource = AppConfig.pageImages[index];
        drawingView.pageBitmap = BitmapFactory.decodeResource(getResources(), pageResource);
        // scale the page to the width of the drawing area
        double scale = (double) AppConfig.drawingWidth / drawingView.pageBitmap.getWidth();
        // For an 800 by 1000 page and a drawing width of 1040 the scale is 1.3, giving 1040 by
        // 1300; the height follows the picture, not the view.
        int scaledWidth = (int) (drawingView.pageBitmap.getWidth() * scale);
        int scaledHeight = (int) (scale * drawingView.pageBitmap.getHeight());
        drawingView.pageBitmap = Bitmap.createScaledBitmap(drawingView.pageBitmap, scaledWidth, scaledHeight, true);
        drawingView.loadPage();
        showDrawingPage();
    }

    private void saveDrawing()
    {
        // The drawing cache is turned on first so getDrawingCache below returns the view's
        // rendered content.
        drawingView.setDrawingCacheEnabled(true);
        checkStoragePermission();
        // On the pre-Android 11 path onRequestPermissionsResult calls this method again once the
        // permission is granted.
        if (!storagePermitted) {
            return;
        }
        try {
            // Any exception from saving is caught and ignored, and the cache is still destroyed
            // below.
            GalleryImageSaver.saveImage(getContentResolver(), drawingView.getDrawingCache(), "drawing", "storage");
        } catch (Exception e) {
        }
        drawingView.destroyDrawingCache();
    }

    /**
     * Swaps the small and medium pen button images to the picked color by comparing color resource
     * ids, the same values stored as colorRes in AppConfig.colorEntries; a color outside these
     * eleven leaves both images as they are.
     */
    public void setPenColor(int colorResId)
    {
        if (colorResId == R.color.red) {
            penSmallButton.setImageResource(2131099687);
            penMediumButton.setImageResource(2131099777);
        } else if (colorResId == R.color.green) {
            penSmallButton.setImageResource(2131099683);
            penMediumButton.setImageResource(2131099773);
        } else if (colorResId == R.color.blue) {
            penSmallButton.setImageResource(2131099680);
            penMediumButton.setImageResource(2131099770);
        } else if (colorResId == R.color.brown) {
            penSmallButton.setImageResource(2131099681);
            penMediumButton.setImageResource(2131099771);
        } else if (colorResId == R.color.yellow) {
            penSmallButton.setImageResource(2131099689);
            penMediumButton.setImageResource(2131099779);
        } else if (colorResId == R.color.orange) {
            penSmallButton.setImageResource(2131099684);
            penMediumButton.setImageResource(2131099774);
        } else if (colorResId == R.color.purple) {
            penSmallButton.setImageResource(2131099686);
            penMediumButton.setImageResource(2131099776);
        } else if (colorResId == R.color.pink) {
            penSmallButton.setImageResource(2131099685);
            penMediumButton.setImageResource(2131099775);
        } else if (colorResId == R.color.black) {
            penSmallButton.setImageResource(2131099679);
            penMediumButton.setImageResource(2131099769);
        } else if (colorResId == R.color.gray) {
            penSmallButton.setImageResource(2131099682);
            penMediumButton.setImageResource(2131099772);
        } else if (colorResId == R.color.white) {
            penSmallButton.setImageResource(2131099688);
            penMediumButton.setImageResource(2131099778);
        }
    }

    /**
     * Builds a square promo dialog: a large banner image over a row of no and yes buttons. With a
     * 1280 wide screen the unit is 177, the dialog 1062 square, the banner 885 high and each
     * button 531 by 177, so 885 + 177 fills the 1062 height.
     */
    public void buildQuitDialog()
    {
        int buttonWidth = AppConfig.screenWidth * 5 / 36;

        dialogSize = buttonWidth * 6;
        int headerHeight = buttonWidth * 5;
        int buttonHeight = buttonWidth;

        quitDialog = new Dialog(this);
        quitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout dialogLayout = new RelativeLayout(this);
        int padding = 0;

        ImageView buttonNo = new ImageView(this);
        buttonNo.setId(101);
        buttonNo.setPadding(padding, 0, padding, 0);

        // The images come from PromoBannerManager's static fields, so they must be loaded before
        // this runs.
        buttonNo.setImageBitmap(PromoBannerManager.noImage);
        // Declining adds one to NO_COUNT and closes the activity.
        buttonNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                incrementNoCount();
                finish();
            }
        });

        ImageView buttonYes = new ImageView(this);
        buttonYes.setId(102);
        buttonYes.setPadding(padding, 0, padding, 0);
        buttonYes.setImageBitmap(PromoBannerManager.yesImage);
        buttonYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Accepting stores choice type 1, closes the activity and opens the store details
                // page for the promoted id.
                saveChoiceType(1);
                finish();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(PromoBannerManager.storeDetailsUrl + PromoBannerManager.promoId));
                startActivity(intent);
            }
        });

        ImageView titleImage = new ImageView(this);

        titleImage.setId(103);

        titleImage.setImageBitmap(PromoBannerManager.mainImage);

        // Tapping the banner itself does the same as the yes button.
        titleImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                saveChoiceType(1);
                finish();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(PromoBannerManager.storeDetailsUrl + PromoBannerManager.promoId));
                startActivity(intent);
            }
        });

        // dialog layout
        RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(
                dialogSize, dialogSize);

        //header params
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams (
                dialogSize, headerHeight);
        headerParams.setMargins(0, padding, 0, padding);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // button params
        RelativeLayout.LayoutParams noParams = new RelativeLayout.LayoutParams (
                dialogSize / 2, buttonHeight);
        noParams.setMargins(0, padding, 0, padding);
        noParams.addRule(RelativeLayout.BELOW, titleImage.getId());
        noParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams yesParams = new RelativeLayout.LayoutParams (
                dialogSize / 2, buttonHeight);
        yesParams.setMargins(0, padding, 0, padding);
        yesParams.addRule(RelativeLayout.BELOW, titleImage.getId());
        yesParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        dialogLayout.setLayoutParams(thisParams);
        titleImage.setLayoutParams(headerParams);
        buttonNo.setLayoutParams(noParams);
        buttonYes.setLayoutParams(yesParams);

        dialogLayout.addView(titleImage);
        dialogLayout.addView(buttonNo);
        dialogLayout.addView(buttonYes);

        quitDialog.setContentView(dialogLayout);
        // The transparent window background leaves only the three images visible.
        quitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Builds the quiz screen: a colored prompt panel with the target color's name over three
     * framed answer pictures, plus an optional bottom banner. On a 1280 by 720 screen the prompt
     * panel is 1137 by 120 with 80 pixel text, frames are 362 square with pictures 298 square, and
     * the middle frame has 42 pixel side margins.
     */
    public void buildQuizLayout()
    {
        // quiz
        quizLayout = new RelativeLayout(this);
        quizLayout.setBackgroundDrawable(getResources().getDrawable(2131099656));

        if (!adsRemoved) {
            quizAd = new AdView(this);
            quizAd.setAdUnitId("YOUR_QUIZ_BANNER_AD_UNIT_ID");
            quizAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            RelativeLayout.LayoutParams adParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            quizAd.setLayoutParams(adParams2);
            com.google.android.gms.ads.AdRequest adRequest2 = new com.google.android.gms.ads.AdRequest.Builder().build();
            quizAd.loadAd(adRequest2);
        }

        int headerMargin = AppConfig.screenHeight / 36;
        int headerHeight = AppConfig.screenHeight * 6 / 36;
        int headerWidth = AppConfig.screenWidth * 8 / 9;
        int headerFontSize = headerHeight * 2 / 3;
        int choiceButtonWidth = AppConfig.screenWidth * 14 / 60;
        int soundChoiceSize = AppConfig.screenWidth * 17 / 60;
        int buttonMargin = AppConfig.screenWidth * 2 / 60;

        // layouts

        promptLayout = new RelativeLayout(this);
        // Ids 201 to 211 anchor the layout rules; 206 to 208 are the answer keys onTouch switches
        // on.
        promptLayout.setId(201);

        promptText = new TextView(this);
        promptText.setId(202);
        promptText.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
        promptText.setTextColor(getResources().getColor(R.color.white));
        promptText.setTypeface(null, Typeface.BOLD);

        choiceLayout1 = new RelativeLayout(this);
        choiceLayout1.setId(203);
        choiceLayout1.setBackgroundDrawable(getResources().getDrawable(2131099657));

        choiceLayout2 = new RelativeLayout(this);
        choiceLayout2.setId(204);
        choiceLayout2.setBackgroundDrawable(getResources().getDrawable(2131099657));

        choiceLayout3 = new RelativeLayout(this);
        choiceLayout3.setId(205);
        choiceLayout3.setBackgroundDrawable(getResources().getDrawable(2131099657));

        choiceImage1 = new ImageView(this);
        choiceImage1.setId(206);
        choiceImage1.setOnTouchListener(this);

        choiceImage2 = new ImageView(this);
        choiceImage2.setId(207);
        choiceImage2.setOnTouchListener(this);

        choiceImage3 = new ImageView(this);
        choiceImage3.setId(208);
        choiceImage3.setOnTouchListener(this);

        // Feedback marks start hidden and are hidden again by nextQuestion; onTouch loads the
        // right or wrong picture into one before showing it.
        feedback1 = new ImageView(this);
        feedback1.setId(209);
        feedback1.setImageResource(2131099805);
        feedback1.setVisibility(View.INVISIBLE);
        // It also gets the touch listener, but onTouch has no case for ids 209 to 211, so touches
        // that reach it change nothing.
        feedback1.setOnTouchListener(this);

        feedback2 = new ImageView(this);
        feedback2.setId(210);
        feedback2.setImageResource(2131099805);
        feedback2.setVisibility(View.INVISIBLE);
        feedback2.setOnTouchListener(this);

        feedback3 = new ImageView(this);
        feedback3.setId(211);
        feedback3.setImageResource(2131099805);
        feedback3.setVisibility(View.INVISIBLE);
        feedback3.setOnTouchListener(this);

        // main layout
        RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // prompt params
        RelativeLayout.LayoutParams promptPanelParams = new RelativeLayout.LayoutParams(
                headerWidth, headerHeight);
        promptPanelParams.setMargins(0, headerMargin, 0, 0);
        promptPanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        promptPanelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // choice layout params
        RelativeLayout.LayoutParams choiceLayoutParams1 = new RelativeLayout.LayoutParams(
                soundChoiceSize, soundChoiceSize);
        // The middle frame is centered with side margins, and the outer frames are placed left and
        // right of it, vertically centered.
        choiceLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        choiceLayoutParams1.addRule(RelativeLayout.LEFT_OF, choiceLayout2.getId());

        RelativeLayout.LayoutParams choiceLayoutParams2 = new RelativeLayout.LayoutParams(
                soundChoiceSize, soundChoiceSize);
        choiceLayoutParams2.setMargins(buttonMargin, 0, buttonMargin, 0);
        choiceLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);


        RelativeLayout.LayoutParams choiceLayoutParams3 = new RelativeLayout.LayoutParams(
                soundChoiceSize, soundChoiceSize);
        choiceLayoutParams3.addRule(RelativeLayout.CENTER_VERTICAL);
        choiceLayoutParams3.addRule(RelativeLayout.RIGHT_OF, choiceLayout2.getId());

        // image params
        RelativeLayout.LayoutParams imageParams1 = new RelativeLayout.LayoutParams(
                choiceButtonWidth, choiceButtonWidth);
        imageParams1.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams imageParams2 = new RelativeLayout.LayoutParams(
                choiceButtonWidth, choiceButtonWidth);
        imageParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams imageParams3 = new RelativeLayout.LayoutParams(
                choiceButtonWidth, choiceButtonWidth);
        imageParams3.addRule(RelativeLayout.CENTER_IN_PARENT);


        // feedback params
        RelativeLayout.LayoutParams feedbackParams1 = new RelativeLayout.LayoutParams(
                choiceButtonWidth, choiceButtonWidth);
        feedbackParams1.setMargins(buttonMargin, 0, buttonMargin, 0);
        feedbackParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        feedbackParams1.addRule(RelativeLayout.LEFT_OF, choiceImage2.getId());

        RelativeLayout.LayoutParams feedbackParams2 = new RelativeLayout.LayoutParams(
                choiceButtonWidth, choiceButtonWidth);
        feedbackParams2.setMargins(buttonMargin, 0, buttonMargin, 0);
        feedbackParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams feedbackParams3 = new RelativeLayout.LayoutParams(
                choiceButtonWidth, choiceButtonWidth);
        feedbackParams3.setMargins(buttonMargin, 0, buttonMargin, 0);
        feedbackParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        feedbackParams3.addRule(RelativeLayout.RIGHT_OF, choiceImage2.getId());

        quizLayout.setLayoutParams(thisParams);
        promptLayout.setLayoutParams(promptPanelParams);
        promptText.setLayoutParams(textParams);

        choiceLayout1.setLayoutParams(choiceLayoutParams1);
        choiceLayout2.setLayoutParams(choiceLayoutParams2);
        choiceLayout3.setLayoutParams(choiceLayoutParams3);

        // images
        choiceImage1.setLayoutParams(imageParams1);
        choiceImage2.setLayoutParams(imageParams2);
        choiceImage3.setLayoutParams(imageParams3);

        feedback1.setLayoutParams(feedbackParams1);
        feedback2.setLayoutParams(feedbackParams2);
        feedback3.setLayoutParams(feedbackParams3);

        // nest views
        promptLayout.addView(promptText);

        choiceLayout1.addView(choiceImage1);
        choiceLayout2.addView(choiceImage2);
        choiceLayout3.addView(choiceImage3);

        choiceLayout1.addView(feedback1);
        choiceLayout2.addView(feedback2);
        choiceLayout3.addView(feedback3);

        quizLayout.addView(promptLayout);
        quizLayout.addView(choiceLayout1);
        quizLayout.addView(choiceLayout2);
        quizLayout.addView(choiceLayout3);
        if (quizAd != null) {
            quizLayout.addView(quizAd);
        }
        rootLayout.addView(quizLayout);

    }

    /**
     * The grid's click position is used directly as the AppConfig.pageImages index in
     * showNewPageDialog and openDrawingPage.
     */
    public void buildPageGrid()
    {
        // Spacing is one twentieth of the screen in each direction, 36 by 64 pixels on a 1280 by
        // 720 screen.
        int verticalSpacing = AppConfig.screenHeight / 20;
        int horizontalSpacing = AppConfig.screenWidth / 20;

        pageGrid = new GridView(this);
        // AUTO_FIT lets the grid choose the column count from the item width the adapter supplies.
        pageGrid.setNumColumns(GridView.AUTO_FIT);
        pageGrid.setGravity(Gravity.CENTER);

        pageGrid.setHorizontalSpacing(horizontalSpacing);
        pageGrid.setVerticalSpacing(verticalSpacing);
        pageGrid.setFastScrollEnabled(true);        // Thumb scrolling
        pageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Goes through the new-page dialog first, so the current drawing can be saved
                // before the chosen page replaces it.
                showNewPageDialog(position);
            }
        });

        gridAdapter = new ImageGridAdapter(this);

        pageGrid.setAdapter(gridAdapter);
        pageGrid.setBackgroundDrawable(getResources().getDrawable(2131099655));

        RelativeLayout.LayoutParams gridViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        pageGrid.setLayoutParams(gridViewParams);

        rootLayout.addView(pageGrid);
    }

    /**
     * When ads are removed, the SDK is never initialised. Otherwise it starts initialisation and
     * at once requests the first rewarded ad, without waiting for the completion callback, whose
     * body is empty.
     */
    public void initAds()
    {
        if (adsRemoved) return;

        MobileAds.initialize(this, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {}
        });

        loadRewardedAd();
    }

    /**
     * Builds the learn screen: a header with the color's name and arrows to step between colors, a
     * ViewPager of that color's items, page buttons on either side and an optional banner. On a
     * 1280 by 720 screen the header is 1120 by 120, the pager 960 by 460 and each page button 100
     * square.
     */
    public void buildLearnLayout()
    {
        pagerLayout = new RelativeLayout(this);
        pagerLayout.setBackgroundDrawable(getResources().getDrawable(2131099656));

        if (!adsRemoved) {
            pagerAd = new AdView(this);
            pagerAd.setAdUnitId("YOUR_LEARN_BANNER_AD_UNIT_ID");
            pagerAd.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pagerAd.setLayoutParams(adParams);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            pagerAd.loadAd(adRequest);
        }

        int headerMargin = AppConfig.screenHeight / 36;
        int headerHeight = AppConfig.screenHeight * 6 / 36;
        int headerWidth = AppConfig.screenWidth * 7 / 8;
        int headerFontSize = headerHeight * 2 / 3;
        int pagerHeight = AppConfig.screenHeight * 23 / 36;
        int pagerWidth = AppConfig.screenWidth * 3 / 4;
        int nextButtonWidth = AppConfig.screenHeight * 5 / 36;
        int padding = AppConfig.screenHeight / 72;

        // layouts

        headerLayout = new RelativeLayout(this);
        // Ids 101 to 107 anchor the layout rules; 103, 104, 106 and 107 are the cases onTouch uses
        // for color and page navigation.
        headerLayout.setId(101);
        headerLayout.setBackgroundColor(getResources().getColor(R.color.red));

        pageTitle = new TextView(this);
        pageTitle.setId(102);
        pageTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerFontSize);
        pageTitle.setTextColor(getResources().getColor(R.color.white));
        pageTitle.setGravity(Gravity.CENTER);
        pageTitle.setTypeface(null, Typeface.BOLD);

        prevArrow = new ImageView(this);
        prevArrow.setId(103);
        prevArrow.setOnTouchListener(this);
        prevArrow.setImageResource(2131099650);

        nextArrow = new ImageView(this);
        nextArrow.setId(104);
        nextArrow.setOnTouchListener(this);
        nextArrow.setImageResource(2131099652);

        pager = new androidx.viewpager.widget.ViewPager(this);
        pager.setId(105);
        pager.setBackgroundColor(getResources().getColor(R.color.blue));
        pager.setBackgroundDrawable(getResources().getDrawable(2131099657));
        pager.setOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) { }

            @Override
            public void onPageScrollStateChanged(int i) { }

            // position is the newly shown page index. It plays that item's sound and hides the
            // next button on the last page and the previous button on the first. With a single
            // item both buttons are hidden.
            @Override
            public void onPageSelected(int position) {
                playItemSound(position);
                if (position == (currentItems.size() - 1))
                    pagerNextButton.setVisibility(View.GONE);
                else
                    pagerNextButton.setVisibility(View.VISIBLE);
                if (position == 0)
                    pagerPrevButton.setVisibility(View.GONE);
                else
                    pagerPrevButton.setVisibility(View.VISIBLE);
            }
        });

        pagerPrevButton = new ImageView(this);
        pagerPrevButton.setId(106);
        pagerPrevButton.setOnTouchListener(this);
        pagerPrevButton.setImageResource(2131099651);

        pagerNextButton = new ImageView(this);
        pagerNextButton.setId(107);
        pagerNextButton.setOnTouchListener(this);
        pagerNextButton.setImageResource(2131099653);

        // main layout
        RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // header params
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                headerWidth, headerHeight);
        headerParams.setMargins(0, headerMargin, 0, 0);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout.LayoutParams arrowParams1 = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
        arrowParams1.setMargins(0, 0, 0, 0);
        arrowParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams arrowParams2 = new RelativeLayout.LayoutParams(headerHeight, headerHeight);
        arrowParams2.setMargins(0, 0, 0, 0);
        arrowParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // prompt params
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams (
                pagerWidth, pagerHeight);
        pagerParams.setMargins(0, padding, 0, 0);
        pagerParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        pagerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // The page buttons sit beside the pager, each vertically centered in the whole screen
        // rather than in the pager.
        RelativeLayout.LayoutParams prevNavParams = new RelativeLayout.LayoutParams(
                nextButtonWidth, nextButtonWidth);
        prevNavParams.setMargins(0, 0, 0, 0);
        prevNavParams.addRule(RelativeLayout.CENTER_VERTICAL);
        prevNavParams.addRule(RelativeLayout.LEFT_OF, pager.getId());

        RelativeLayout.LayoutParams nextNavParams = new RelativeLayout.LayoutParams(
                nextButtonWidth, nextButtonWidth);
        nextNavParams.setMargins(0, 0, 0, 0);
        nextNavParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nextNavParams.addRule(RelativeLayout.RIGHT_OF, pager.getId());

        pagerLayout.setLayoutParams(thisParams);
        headerLayout.setLayoutParams(headerParams);
        pageTitle.setLayoutParams(titleParams);

        prevArrow.setLayoutParams(arrowParams1);
        nextArrow.setLayoutParams(arrowParams2);

        pager.setLayoutParams(pagerParams);

        pagerPrevButton.setLayoutParams(prevNavParams);
        pagerNextButton.setLayoutParams(nextNavParams);
        // nest views

        headerLayout.addView(pageTitle);
        headerLayout.addView(prevArrow);
        headerLayout.addView(nextArrow);

        pagerLayout.addView(headerLayout);
        pagerLayout.addView(pager);

        pagerLayout.addView(pagerPrevButton);
        pagerLayout.addView(pagerNextButton);
        if (pagerAd != null) {
            pagerLayout.addView(pagerAd);
        }
        rootLayout.addView(pagerLayout);
    }

    /**
     * Builds the menu: the title at the bottom, sound and remove-ads icons at the top right, and
     * practice, learn and book buttons in a row. On a 720 high screen each button is 240 by 144,
     * starts 192 from the top, and the learn button has 60 pixel side margins.
     */
    public void buildMainMenu()
    {
        menuLayout = new RelativeLayout(this);

        int padding = AppConfig.screenHeight / 20;
        int titleHeight = AppConfig.screenHeight / 12;
        int buttonSpacing = AppConfig.screenHeight / 10;
        int buttonMargin = buttonSpacing / 3;
        int learnWidth = AppConfig.screenHeight / 3;
        int learnHeight = AppConfig.screenHeight / 5;
        int titleSpacing = AppConfig.screenHeight * 4 / 15;

        titleText = new TextView(this);
        // Ids 2 to 6 match onTouch's menu cases; the title, id 1, gets no listener.
        titleText.setId(1);
        titleText.setText(R.string.title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
        titleText.setTextColor(getResources().getColor(R.color.white));
        titleText.setTypeface(AppConfig.titleTypeface);

        soundToggle = new ImageView(this);
        soundToggle.setId(2);
        soundToggle.setOnTouchListener(this);
        // The icon reflects AppConfig.soundMuted, which onCreate set from the stored preference
        // before this runs.
        if (AppConfig.soundMuted)
            soundToggle.setImageResource(2131099749);
        else
            soundToggle.setImageResource(2131099795);

        removeAdsButton = new ImageView(this);
        removeAdsButton.setId(3);
        removeAdsButton.setImageResource(2131099693);

        // INVISIBLE keeps the button's space, so the layout holds its shape, and an invisible view
        // receives no touches, so the purchase dialog cannot be opened once ads are removed.
        if (adsRemoved)
            removeAdsButton.setVisibility(View.INVISIBLE);
        else
            removeAdsButton.setVisibility(View.VISIBLE);

        removeAdsButton.setOnTouchListener(this);

        practiceButton = new TextView(this);
        practiceButton.setId(4);
        practiceButton.setText(R.string.practice);
        practiceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
        practiceButton.setGravity(Gravity.CENTER);
        practiceButton.setTextColor(getResources().getColor(R.color.white));
        practiceButton.setTypeface(AppConfig.bodyTypeface);
        practiceButton.setBackgroundResource(2131099692);
        practiceButton.setOnTouchListener(this);

        learnButton = new TextView(this);
        learnButton.setId(5);
        learnButton.setText(R.string.learn);
        learnButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
        learnButton.setGravity(Gravity.CENTER);
        learnButton.setTextColor(getResources().getColor(R.color.white));
        learnButton.setTypeface(AppConfig.bodyTypeface);
        learnButton.setBackgroundResource(2131099691);
        learnButton.setOnTouchListener(this);

        bookButton = new TextView(this);
        bookButton.setId(6);
        bookButton.setText(R.string.book);
        bookButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleHeight);
        bookButton.setGravity(Gravity.CENTER);
        bookButton.setTextColor(getResources().getColor(R.color.white));
        bookButton.setTypeface(AppConfig.bodyTypeface);
        bookButton.setBackgroundResource(2131099690);
        bookButton.setOnTouchListener(this);

        // main menu layout
        RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // title params
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.setMargins(0, 0, 0, padding);

        RelativeLayout.LayoutParams soundToggleParams = new RelativeLayout.LayoutParams(
                buttonSpacing, buttonSpacing);
        soundToggleParams.setMargins(0, buttonMargin, buttonMargin, 0);
        soundToggleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundToggleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        RelativeLayout.LayoutParams removeAdsParams = new RelativeLayout.LayoutParams(
                buttonSpacing, buttonSpacing);
        removeAdsParams.setMargins(0, buttonMargin, buttonMargin, 0);
        // Placed to the left of the sound toggle, so the toggle must keep its id for this rule to
        // hold.
        removeAdsParams.addRule(RelativeLayout.LEFT_OF, soundToggle.getId());
        removeAdsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        // learn params
        int horizontalPadding = titleHeight;
        RelativeLayout.LayoutParams practiceParams = new RelativeLayout.LayoutParams (
                learnWidth, learnHeight);
        practiceParams.setMargins(0, titleSpacing, 0, 0);
        practiceParams.addRule(RelativeLayout.CENTER_VERTICAL);
        practiceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Learn is centered; practice is placed to its left and book to its right.
        practiceParams.addRule(RelativeLayout.LEFT_OF, learnButton.getId());

        RelativeLayout.LayoutParams learnParams = new RelativeLayout.LayoutParams (
                learnWidth, learnHeight);
        learnParams.setMargins(horizontalPadding, titleSpacing, horizontalPadding, 0);
        learnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        learnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout.LayoutParams bookParams = new RelativeLayout.LayoutParams (
                learnWidth, learnHeight);
        bookParams.setMargins(0, titleSpacing, 0, 0);
        bookParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bookParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bookParams.addRule(RelativeLayout.RIGHT_OF, learnButton.getId());

        menuLayout.setLayoutParams(thisParams);

        titleText.setLayoutParams(titleParams);
        soundToggle.setLayoutParams(soundToggleParams);

        removeAdsButton.setLayoutParams(removeAdsParams);

        practiceButton.setLayoutParams(practiceParams);
        learnButton.setLayoutParams(learnParams);
        bookButton.setLayoutParams(bookParams);

        menuLayout.addView(titleText);
        menuLayout.addView(soundToggle);
        menuLayout.addView(removeAdsButton);

        menuLayout.addView(practiceButton);
        menuLayout.addView(learnButton);
        menuLayout.addView(bookButton);
        rootLayout.addView(menuLayout);
    }

    /**
     * Selects the category list, sound pool and header backdrop for a color index in
     * AppConfig.colorEntries order, 0 to 10. learnIndex is stored first so showLearnPage titles
     * the page with the same color. An index outside 0 to 10 keeps the previous list and pool and
     * leaves backgroundResource at 0.
     */
    public void setLearnColor(int index)
    {
        AppConfig.learnIndex = index;
        int backgroundResource = 0;
        if (index == 0)
        {
            backgroundResource = 2131099746;
            currentItems = category0Items;
            AppConfig.activePool = AppConfig.categoryPool0;
        }
        else if (index == 1)
        {
            backgroundResource = 2131099742;
            currentItems = category1Items;
            AppConfig.activePool = AppConfig.categoryPool1;
        }
        else if (index == 2)
        {
            backgroundResource = 2131099739;
            currentItems = category2Items;
            AppConfig.activePool = AppConfig.categoryPool2;
        }
        else if (index == 3)
        {
            backgroundResource = 2131099740;
            currentItems = category3Items;
            AppConfig.activePool = AppConfig.categoryPool3;
        }
        else if (index == 4)
        {
            backgroundResource = 2131099748;
            currentItems = category4Items;
            AppConfig.activePool = AppConfig.categoryPool4;
        }
        else if (index == 5)
        {
            backgroundResource = 2131099743;
            currentItems = category5Items;
            AppConfig.activePool = AppConfig.categoryPool5;
        }
        else if (index == 6)
        {
            backgroundResource = 2131099745;
            currentItems = category6Items;
            AppConfig.activePool = AppConfig.categoryPool6;
        }
        else if (index == 7)
        {
            backgroundResource = 2131099744;
            currentItems = category7Items;
            AppConfig.activePool = AppConfig.categoryPool7;
        }
        else if (index == 8)
        {
            backgroundResource = 2131099738;
            currentItems = category8Items;
            AppConfig.activePool = AppConfig.categoryPool8;
        }
        else if (index == 9)
        {
            backgroundResource = 2131099741;
            currentItems = category9Items;
            AppConfig.activePool = AppConfig.categoryPool9;
        }
        else if (index == 10)
        {
            backgroundResource = 2131099747;
            currentItems = category10Items;
            AppConfig.activePool = AppConfig.categoryPool10;
        }

        // Decoded at full size, without decodeOptions, unlike the quiz pictures.
        headerBitmap = BitmapFactory.decodeResource(getResources(), backgroundResource);
        BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), headerBitmap);
        headerLayout.setBackgroundDrawable(backgroundDrawable);
    }

    /**
     * The null checks cover MediaPlayer.create having returned null, or onCreate's try block
     * having stopped early.
     */
    public void pauseTitleMusic()
    {
        if (titleMusic != null) {
            if (titleMusic.isPlaying()) {
                titleMusic.pause();
            }
        }
    }

    public void pauseAmbientMusic()
    {
        if (gameMusic != null) {
            if (gameMusic.isPlaying()) {
                gameMusic.pause();
            }
        }
    }

    /**
     * Resumes from where pause left off and does nothing while muted, so toggleMute calls it after
     * unmuting.
     */
    public void playTitleMusic()
    {
        if (titleMusic != null) {
            if (!titleMusic.isPlaying())
            {
                if (!AppConfig.soundMuted)
                    titleMusic.start();
            }
        }
    }

    /**
     * gameMusic was set to loop in onCreate, while titleMusic plays once through.
     */
    public void playAmbientMusic()
    {
        if (gameMusic != null) {
            if (!gameMusic.isPlaying()) {
                if (!AppConfig.soundMuted)
                    gameMusic.start();
            }
        }
    }

    /**
     * Screen state 4 is the page grid; onBackPressed returns from it to the drawing page. Each
     * show method hides every other screen, so a new screen must be added to all of them.
     */
    public void showPageGrid()
    {
        AppConfig.screenState = 4;
        menuLayout.setVisibility(View.GONE);
        if (overlayLayout!= null) overlayLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);
        quizLayout.setVisibility(View.GONE);
        drawPageLayout.setVisibility(View.GONE);
        pageGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Dismissal, failure to show and failure to load each start a new load, so while ads are
     * enabled one ad is always loading or loaded. A failed load is retried at once, with no delay.
     */
    public void loadRewardedAd() {
        if (adsRemoved) return;
        com.google.android.gms.ads.rewarded.RewardedAd.load(
                this,
                adUnitId,
                new com.google.android.gms.ads.AdRequest.Builder().build(),
                new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
                        rewardedAd = ad;

                        Log.i("", "onAdLoaded");
                        ad.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when ad is dismissed.
                                        rewardedAd = null;
                                        Log.d("TAG", "The ad was dismissed.");
                                        loadRewardedAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                                        // Called when ad fails to show.
                                        rewardedAd = null;
                                        Log.d("TAG", "The ad failed to show.");
                                        loadRewardedAd();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when ad is shown.
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("", loadAdError.getMessage());
                        // Handle the error.
                        rewardedAd = null;
                        loadRewardedAd();
                    }
                });
    }

    /**
     * Returns true only when an ad was loaded and shown; otherwise it starts a new load and
     * returns false. The field is cleared by the dismiss or failure callbacks, not here.
     */
    public boolean showRewardedAd() {
        if (adsRemoved) return false;

        if (rewardedAd != null) {
            rewardedAd.show(this);
            return true;
        } else {
            loadRewardedAd();
        }
        return false;
    }

    public void showMainMenu()
    {
        AppConfig.screenState = 0;
        menuLayout.setVisibility(View.VISIBLE);
        if (overlayLayout!= null) overlayLayout.setVisibility(View.VISIBLE);
        pagerLayout.setVisibility(View.GONE);
        quizLayout.setVisibility(View.GONE);
        drawPageLayout.setVisibility(View.GONE);
        pageGrid.setVisibility(View.GONE);

        // Removing all four Runnables stops a pending prompt, color name, next question or input
        // unlock from firing after the learn or quiz screen is left.
        handler.removeCallbacks(playPromptRunnable);
        handler.removeCallbacks(playColorNameRunnable);
        handler.removeCallbacks(nextQuestionRunnable);
        handler.removeCallbacks(enableInputRunnable);

        playTitleMusic();
        pauseAmbientMusic();
    }

    /**
     * Expects setLearnColor to have set currentItems and learnIndex. Setting the adapter again
     * makes the pager rebuild its pages for the current list; the first page's sound comes from
     * playPromptRunnable after learnDelay.
     */
    public void showLearnPage()
    {
        AppConfig.screenState = 1;
        menuLayout.setVisibility(View.GONE);
        if (overlayLayout!= null) overlayLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.VISIBLE);
        quizLayout.setVisibility(View.GONE);
        drawPageLayout.setVisibility(View.GONE);
        pageGrid.setVisibility(View.GONE);

        handler.postDelayed(playPromptRunnable, AppConfig.learnDelay);

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0, true);
        pagerPrevButton.setVisibility(View.GONE);
        pagerNextButton.setVisibility(View.VISIBLE);
        pageTitle.setText(AppConfig.colorEntries.get(AppConfig.learnIndex).name);

        // Index 10 is the white entry built in loadResources, and its title text is drawn gray
        // instead of white.
        if (AppConfig.learnIndex == 10) pageTitle.setTextColor(getResources().getColor(R.color.gray));
        else pageTitle.setTextColor(getResources().getColor(R.color.white));

        pauseTitleMusic();
    }

    public void showQuizPage()
    {
        // Input is locked before the first question so taps wait for the prompt and color name to
        // play.
        AppConfig.inputEnabled = false;
        AppConfig.screenState = 2;
        menuLayout.setVisibility(View.GONE);
        if (overlayLayout!= null) overlayLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);
        quizLayout.setVisibility(View.VISIBLE);
        drawPageLayout.setVisibility(View.GONE);
        pageGrid.setVisibility(View.GONE);
        nextQuestion();

        pauseTitleMusic();
        playAmbientMusic();
    }

    public void showDrawingPage()
    {
        AppConfig.screenState = 3;
        menuLayout.setVisibility(View.GONE);
        if (overlayLayout!= null) overlayLayout.setVisibility(View.GONE);
        pagerLayout.setVisibility(View.GONE);
        quizLayout.setVisibility(View.GONE);
        drawPageLayout.setVisibility(View.VISIBLE);
        pageGrid.setVisibility(View.GONE);
        pauseTitleMusic();
        playAmbientMusic();
    }

    /**
     * Only the title music is resumed on unmute because the toggle lives on the menu; game music
     * is left alone here.
     */
    public void toggleMute()
    {
        AppConfig.soundMuted = !AppConfig.soundMuted;

        if (AppConfig.soundMuted) {
            soundToggle.setImageResource(2131099749);
            pauseTitleMusic();
            saveMuteSetting(1);
        }
        else
        {
            soundToggle.setImageResource(2131099795);
            playTitleMusic();
            saveMuteSetting(0);
        }
    }

    /**
     * Must run before any build method: it fills AppConfig with the screen size, pen sizes,
     * typefaces, color entries and sound pools they all read. Each SoundPool allows one stream, so
     * a new sound in the same pool stops the one playing.
     */
    public void loadResources()
    {
        category0Items = new ArrayList<>();
        category1Items = new ArrayList<>();
        category2Items = new ArrayList<>();
        category3Items = new ArrayList<>();
        category4Items = new ArrayList<>();
        category5Items = new ArrayList<>();
        category6Items = new ArrayList<>();
        category7Items = new ArrayList<>();
        category8Items = new ArrayList<>();
        category9Items = new ArrayList<>();
        category10Items = new ArrayList<>();

        AppConfig.categoryPool0 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool1 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool2 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool3 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool4 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool5 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool6 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool7 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool8 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool9 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.categoryPool10 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

        AppConfig.colorNamePool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        AppConfig.promptPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // SoundPool loads asynchronously; playing an id before its load finishes plays nothing.
        AppConfig.promptSoundId = AppConfig.promptPool.load(this, R.raw.whichoneis, 1);
        AppConfig.greatSoundId = AppConfig.promptPool.load(this, R.raw.great, 1);
        AppConfig.welldoneSoundId = AppConfig.promptPool.load(this, R.raw.welldone, 1);
        AppConfig.greatJobSoundId = AppConfig.promptPool.load(this, R.raw.greatjob, 1);
        AppConfig.noShortSoundId = AppConfig.promptPool.load(this, R.raw.no_short, 1);
        AppConfig.no2SoundId = AppConfig.promptPool.load(this, R.raw.no_2, 1);
        AppConfig.no3SoundId = AppConfig.promptPool.load(this, R.raw.no_3, 1);

        Display display = getWindowManager().getDefaultDisplay();

        // Stored once here; every later size in the layout code is derived from these two values.
        AppConfig.screenHeight = display.getHeight();
        AppConfig.screenWidth = display.getWidth();

        // With a screen height of 720 this gives small pen 36, medium pen 72, eraser 60 and eraser
        // half size 30, all in pixels.
        AppConfig.penBaseSize = AppConfig.screenHeight / 20;
        AppConfig.smallPenSize = AppConfig.screenHeight / 20;
        AppConfig.mediumPenSize = AppConfig.screenHeight / 10;
        AppConfig.eraserSize = AppConfig.screenHeight / 12;
        AppConfig.penSize = AppConfig.smallPenSize;
        AppConfig.eraserHalfSize = AppConfig.eraserSize / 2;
        AppConfig.eraserMode = false;

        AppConfig.titleTypeface = Typeface.createFromAsset(getAssets(), "Kristen-ITC-Regular.ttf");
        AppConfig.bodyTypeface = Typeface.createFromAsset(getAssets(), "Lucida-Fax-Regular.ttf");

        // AppConfig.colorCount must be at least 11 for the assignments below, and the string array
        // must list the color names in this same order, red first and white at index 10.
        final String[] colorResNames = getResources().getStringArray(R.array.color_array);
        final int[] colorRes = new int[AppConfig.colorCount];
        colorRes[0] = R.color.red;
        colorRes[1] = R.color.green;
        colorRes[2] = R.color.blue;
        colorRes[3] = R.color.brown;
        colorRes[4] = R.color.yellow;
        colorRes[5] = R.color.orange;
        colorRes[6] = R.color.purple;
        colorRes[7] = R.color.pink;
        colorRes[8] = R.color.black;
        colorRes[9] = R.color.gray;
        colorRes[10] = R.color.white;
        AppConfig.blueColor = getResources().getColor(R.color.blue);
        AppConfig.selectedColor = AppConfig.blueColor;

        final int [] colorNameSounds = new int[AppConfig.colorCount];
        colorNameSounds[0] = AppConfig.colorNamePool.load(this, R.raw.red, 1);
        colorNameSounds[1] = AppConfig.colorNamePool.load(this, R.raw.green, 1);
        colorNameSounds[2] = AppConfig.colorNamePool.load(this, R.raw.blue, 1);
        colorNameSounds[3] = AppConfig.colorNamePool.load(this, R.raw.brown, 1);
        colorNameSounds[4] = AppConfig.colorNamePool.load(this, R.raw.yellow, 1);
        colorNameSounds[5] = AppConfig.colorNamePool.load(this, R.raw.orange_w, 1);
        colorNameSounds[6] = AppConfig.colorNamePool.load(this, R.raw.purple, 1);
        colorNameSounds[7] = AppConfig.colorNamePool.load(this, R.raw.pink, 1);
        colorNameSounds[8] = AppConfig.colorNamePool.load(this, R.raw.black, 1);
        colorNameSounds[9] = AppConfig.colorNamePool.load(this, R.raw.gray, 1);
        colorNameSounds[10] = AppConfig.colorNamePool.load(this, R.raw.white, 1);

        // Entries are built in index order, 0 red to 10 white; setLearnColor, nextQuestion and the
        // gray-text rule for index 10 all depend on this order.
        AppConfig.colorEntries = new ArrayList<>();
        for(int i=0;i<AppConfig.colorCount;i++)
        {
            AppConfig.colorEntries.add(new ColorEntry(colorRes[i], colorResNames[i], colorNameSounds[i]));
        }

        backgroundBitmap = BitmapFactory.decodeResource(getResources(), 2131099794);

        for(int i=0;i<AppConfig.colorCount;i++)
        {
            if (i == 0) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton1), this);
            else if (i == 1) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton2), this);
            else if (i == 2) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton3), this);
            else if (i == 3) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton4), this);
            else if (i == 4) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton5), this);
            else if (i == 5) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton6), this);
            else if (i == 6) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton7), this);
            else if (i == 7) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton8), this);
            else if (i == 8) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton9), this);
            else if (i == 9) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton10), this);
            else if (i == 10) AppConfig.colorEntries.get(i).setDrawable(getResources().getDrawable(R.drawable.colorbutton11), this);
        }

        // Runs last, after the category lists, pools and color entries exist.
        registerColorItems();
    }

    /**
     * Only logs the result; no request code is acted on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    /**
     * Rate prompt shown on leaving: no stores 1 and exits, yes stores 2 and opens the store page
     * for this app without finishing, later stores 0 and exits. onBackPressed shows it only while
     * RATE_TYPE is 0, so choosing later keeps it coming back.
     */
    public void showQuitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.app_quit_title)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveRateType(1);
                        finish();
                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveRateType(2);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(PromoBannerManager.storeDetailsUrl + PromoBannerManager.appPackageName));
                        startActivity(intent);
                    }
                })
                .setNeutralButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveRateType(0);
                        finish();
                    }
                })
        ;
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * After a successful purchase it stores BUY = 1 and calls recreate, so onCreate runs again,
     * reads the count and builds every screen without banners.
     */
    public void showRemoveAdsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.remove_ads)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (StoreBilling.buy(MainActivity.this, "remove_ads")) {
                            saveBuyCount(1);
                            recreate();
                        }
                    }
                })
                .setNegativeButton(R.string.no, null)
        ;
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Order matters: stored settings are read before anything is built, setContentView comes
     * before the root lookup, loadResources fills AppConfig before the build methods read it, and
     * showMainMenu runs last. decodeOptions and pagerAdapter are created afterwards because they
     * are first needed on a later tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getBuyCount() > 0)
            adsRemoved = true;

        if (getMuteSetting() > 0)
            AppConfig.soundMuted = true;
        else
            AppConfig.soundMuted = false;
        // If a player fails to be created, the rest of the block is skipped and the fields may
        // stay null; the play and pause helpers check for null.
        try
        {
            raiseMediaVolume();
            titleMusic = MediaPlayer.create(this, R.raw.milton);
            titleMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);

            gameMusic = MediaPlayer.create(this, R.raw.zagi);
            gameMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
            gameMusic.setLooping(true);

        }
        catch (Exception e)
        {

        }

        setContentView(R.layout.activity_main);
        rootLayout = (RelativeLayout)findViewById(R.id.main);
        initAds();
        loadResources();
        buildMainMenu();
        buildLearnLayout();
        buildQuizLayout();
        buildDrawPage();
        buildPageGrid();
        showMainMenu();

        if (!adsRemoved) {
            PromoBannerManager promoBannerManager = new PromoBannerManager(this);
            promoBannerManager.startLoading();
        }
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 2;

        pagerAdapter = new PagerPageAdapter();

    }

    /**
     * Recycles the last bitmaps still referenced and frees both media players before calling
     * super.
     */
    @Override
    public void onDestroy() {
        if (drawingView.overlayBitmap != null) {
            drawingView.overlayBitmap.recycle();
        }
        if (drawingView.pageBitmap != null) {
            drawingView.pageBitmap.recycle();
        }
        if (headerBitmap != null) {
            headerBitmap.recycle();
        }
        if (itemBitmap != null) {
            itemBitmap.recycle();
        }
        titleMusic.release();
        gameMusic.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTitleMusic();
        pauseAmbientMusic();
    }

    /**
     * A grant leads straight into saveDrawing, which now finds storagePermitted true. On denial a
     * toast appears only when shouldShowRequestPermissionRationale returns false, as it does after
     * the user has asked not to be asked again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermitted = true;
                saveDrawing();
            } else {
                storagePermitted = false;
                if (!androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.save_alert), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Restarts the music that fits the screen: title music on the menu, state 0, and game music on
     * quiz, drawing and grid, states 2 to 4; the learn page, state 1, stays without music. onStart
     * does the same, so music returns after both a pause and a stop.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.screenState == 0) {
            playTitleMusic();
        } else if (AppConfig.screenState == 2 || AppConfig.screenState == 3 || AppConfig.screenState == 4) {
            playAmbientMusic();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppConfig.screenState == 0) {
            playTitleMusic();
        } else if (AppConfig.screenState == 2 || AppConfig.screenState == 3 || AppConfig.screenState == 4) {
            playAmbientMusic();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseTitleMusic();
        pauseAmbientMusic();
    }

    /**
     * On the menu, the quit dialog is toggled if it was built; else the rate dialog appears when
     * RATE_TYPE is 0 and the play count is above ratePromptCount, for example 4 > 3; else the
     * default back closes the activity. Learn, quiz and drawing go back to the menu and try a
     * rewarded ad; the grid goes back to drawing.
     */
    @Override
    public void onBackPressed(){
        if(AppConfig.screenState == 0) {
            if (quitDialog != null) {

                if (quitDialog.isShowing()) {
                    quitDialog.dismiss();
                } else {
                    quitDialog.show();
                    // The window is sized after show so the dialog takes dialogSize by dialogSize.
                    quitDialog.getWindow().setLayout(dialogSize, dialogSize);
                }
            }
            else if ((getRateType() == 0) && (getPlayCount() > ratePromptCount))
                showQuitDialog();
            else
                super.onBackPressed();
        }
        else if ((AppConfig.screenState == 1) ||  (AppConfig.screenState == 2) || (AppConfig.screenState == 3))
        {
            showMainMenu();
            showRewardedAd();
        }
        else if (AppConfig.screenState == 4) {
            showDrawingPage();
        }
    }

    /**
     * index 0 or more is a grid position to open; -1, from the new-page button, clears the drawing
     * overlay instead. Cancel does nothing, no goes ahead without saving, and yes calls
     * saveDrawing first and then goes ahead.
     */
    public void showNewPageDialog(final int index)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.new_page_question)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (index >= 0)
                            openDrawingPage(index);
                        else
                            drawingView.clearOverlay();
                    }
                }).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // save
                        saveDrawing();
                        if (index >= 0)
                            openDrawingPage(index);
                        else
                            drawingView.clearOverlay();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Yes saves through saveDrawing, which may first ask for storage access; no only closes the
     * dialog.
     */
    public void showSavePageDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle(R.string.save_page_question)
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveDrawing();
                    }
                })
        ;
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets up one question: hides the old marks, picks three colors and a target, shows a random
     * picture for each color, titles and colors the prompt panel, plays the spoken prompt and
     * posts the color-name step. Input reopens questionDelay + inputDelay after the question
     * appears.
     */
    public void nextQuestion()
    {
        feedback1.setVisibility(View.INVISIBLE);
        feedback2.setVisibility(View.INVISIBLE);
        feedback3.setVisibility(View.INVISIBLE);

        pickQuizChoices();
        setRandomImage(choiceImage1, AppConfig.choiceIndex1);
        setRandomImage(choiceImage2, AppConfig.choiceIndex2);
        setRandomImage(choiceImage3, AppConfig.choiceIndex3);

        promptText.setText(AppConfig.colorEntries.get(AppConfig.targetColorIndex).name);
        int backdropRes = 0;

        // Same color-to-backdrop mapping as setLearnColor, keyed here by the target color.
        if (AppConfig.targetColorIndex == 0)
            backdropRes = 2131099746;
        else if (AppConfig.targetColorIndex == 1)
            backdropRes = 2131099742;
        else if (AppConfig.targetColorIndex == 2)
            backdropRes = 2131099739;
        else if (AppConfig.targetColorIndex == 3)
            backdropRes = 2131099740;
        else if (AppConfig.targetColorIndex == 4)
            backdropRes = 2131099748;
        else if (AppConfig.targetColorIndex == 5)
            backdropRes = 2131099743;
        else if (AppConfig.targetColorIndex == 6)
            backdropRes = 2131099745;
        else if (AppConfig.targetColorIndex == 7)
            backdropRes = 2131099744;
        else if (AppConfig.targetColorIndex == 8)
            backdropRes = 2131099738;
        else if (AppConfig.targetColorIndex == 9)
            backdropRes = 2131099741;
        else if (AppConfig.targetColorIndex == 10)
            backdropRes = 2131099747;
        // Index 10 is white, so the prompt text is drawn gray as on the learn page.
        if (AppConfig.targetColorIndex == 10) promptText.setTextColor(getResources().getColor(R.color.gray));
        else promptText.setTextColor(getResources().getColor(R.color.white));
        headerBitmap = BitmapFactory.decodeResource(getResources(), backdropRes);
        BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), headerBitmap);
        promptLayout.setBackgroundDrawable(backgroundDrawable);
        // Plays right away; playColorNameRunnable follows after questionDelay, and because
        // promptPool has one stream a later sound from this pool cuts it off.
        AppConfig.promptPool.play(AppConfig.promptSoundId, 1.0f, 1.0f, 0, 0, 1.0f);

        handler.postDelayed(playColorNameRunnable, AppConfig.questionDelay);
    }

    /**
     * Relies on setLearnColor having set currentItems and AppConfig.activePool together; an index
     * past the list end throws. The stream id is kept in AppConfig.streamId.
     */
    public void playItemSound(int index)
    {
        ColorItem colorItem = currentItems.get(index);
        AppConfig.streamId = AppConfig.activePool.play(colorItem.soundId, 1, 1, 0, 0, 1);
    }

    /**
     * Picks one of three praise sounds at random, schedules the next question and locks input, so
     * further taps are ignored until the next question's sequence reopens it. All of this runs on
     * the main thread, so no tap can slip in between.
     */
    public void playCorrectFeedback()
    {
        int correctIndex = random.nextInt(3);
        int correctSound = 0;
        if (correctIndex == 0)
            correctSound = AppConfig.welldoneSoundId;
        else if (correctIndex == 1)
            correctSound = AppConfig.greatSoundId;
        else
            correctSound = AppConfig.greatJobSoundId;

        AppConfig.promptPool.play(correctSound, 1.0f, 1.0f, 0, 0, 1.0f);
        handler.postDelayed(nextQuestionRunnable, AppConfig.questionDelay);
        AppConfig.inputEnabled = false;
    }


    /**
     * Leaves input open and schedules nothing, so another choice can still be tapped for the same
     * question.
     */
    public void playWrongSound()
    {
        int wrongIndex = random.nextInt(3);
        int wrongSound = 0;
        if (wrongIndex == 0)
            wrongSound = AppConfig.noShortSoundId;
        else if (wrongIndex == 1)
            wrongSound = AppConfig.no2SoundId;
        else
            wrongSound = AppConfig.no3SoundId;

        AppConfig.promptPool.play(wrongSound, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    /**
     * index is a color index; it picks a random item from that color's category list and decodes
     * its picture with decodeOptions. For a category of 5 items nextInt(5) yields 0 to 4. For an
     * index outside 0 to 10 the view gets whatever itemBitmap already holds.
     */
    public void setRandomImage(ImageView view, int index)
    {
        int itemIndex = 0;

        if (index == 0) {
            itemIndex = random.nextInt(category0Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category0Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 1) {
            itemIndex = random.nextInt(category1Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category1Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 2) {
            itemIndex = random.nextInt(category2Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category2Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 3) {
            itemIndex = random.nextInt(category3Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category3Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 4) {
            itemIndex = random.nextInt(category4Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category4Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 5) {
            itemIndex = random.nextInt(category5Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category5Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 6) {
            itemIndex = random.nextInt(category6Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category6Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 7) {
            itemIndex = random.nextInt(category7Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category7Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 8) {
            itemIndex = random.nextInt(category8Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category8Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 9) {
            itemIndex = random.nextInt(category9Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category9Items.get(itemIndex).imageRes, decodeOptions);

        } else if (index == 10) {
            itemIndex = random.nextInt(category10Items.size());
            itemBitmap = BitmapFactory.decodeResource(getResources(), category10Items.get(itemIndex).imageRes, decodeOptions);

        } else {
            view.setImageBitmap(itemBitmap);
            return;
        }

        view.setImageBitmap(itemBitmap);
    }

    /**
     * Draws random colors until three different ones are collected, rejecting repeats, then
     * chooses one of the three as the target. With choices 7, 2 and 9 and a targetIndex of 1, the
     * target color is 2.
     */
    public void pickQuizChoices()
    {
        ArrayList<Integer> choices = new ArrayList<>();

        int randomNum = 0;

        // pick three different colors
        while (true) {
            randomNum = random.nextInt(AppConfig.colorCount);
            if (!choices.contains(randomNum)) {
                // ArrayList.add returns true, so each new color is kept and the loop ends once the
                // list has three.
                if (choices.add(randomNum))
                    if (choices.size() >= 3)
                        break;
            }
        }
        AppConfig.choiceIndex1 = choices.get(0);
        AppConfig.choiceIndex2 = choices.get(1);
        AppConfig.choiceIndex3 = choices.get(2);

        int targetIndex = random.nextInt(3);
        int choice = 0;
        if (targetIndex == 0)
            choice = AppConfig.choiceIndex1;
        else if (targetIndex == 1)
            choice = AppConfig.choiceIndex2;
        else if (targetIndex == 2)
            choice = AppConfig.choiceIndex3;
        else
            return;

        AppConfig.targetColorIndex = choice;
    }

    /**
     * Acts only on ACTION_UP. Returning true for every other event, including ACTION_DOWN, keeps
     * the gesture's later events coming so the UP arrives; the answer cases return false while
     * input is locked.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {

                    case 2: // sound toggle
                        toggleMute();
                        break;
                    case 3: // remove ads
                        showRemoveAdsDialog();
                        break;
                    case 4: // practice
                        incrementPlayCount();
                        setLearnColor(AppConfig.learnIndex);
                        showQuizPage();
                        break;
                    case 5: // learn
                        incrementPlayCount();
                        setLearnColor(AppConfig.learnIndex);
                        showLearnPage();
                        break;
                    case 6: // book
                        incrementPlayCount();
                        showDrawingPage();
                        long totalMemory = Runtime.getRuntime().totalMemory();
                        long maxMemory = Runtime.getRuntime().maxMemory();
                        long freeMemory = Runtime.getRuntime().freeMemory();
                        Log.i("memory","total:"+totalMemory/1024+"--- max:"+maxMemory/1024+"---free:"+freeMemory/1024);
                        break;
                    case 103: // previous color
                        // Wraps around: from 0 this gives (0 - 1 + 11) % 11 = 10 when colorCount
                        // is 11.
                        AppConfig.learnIndex = (AppConfig.learnIndex - 1 + AppConfig.colorCount) % AppConfig.colorCount;
                        refreshLearnPage();
                        break;
                    case 104: // next color
                        // Wraps from the last color back to 0, for example (10 + 1) % 11 = 0.
                        AppConfig.learnIndex = (AppConfig.learnIndex + 1) % AppConfig.colorCount;
                        refreshLearnPage();
                        break;
                    case 106:
                        // ViewPager clamps the requested page to its valid range, so pressing past
                        // either end leaves the page where it is.
                        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                        break;
                    case 107:
                        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                        break;
                    case 206:
                    {
                        // Taps arriving before enableInputRunnable has run, or after a right
                        // answer, are ignored.
                        if (!AppConfig.inputEnabled) return false;

                        // A right answer shows the right mark and starts the next question; a
                        // wrong one shows the wrong mark and keeps the question.
                        if (AppConfig.choiceIndex1 == AppConfig.targetColorIndex) {
                            Picasso.get().load(2131099805).into(feedback1);
                            playCorrectFeedback();
                        } else {
                            Picasso.get().load(2131099751).into(feedback1);
                            playWrongSound();
                        }
                        feedback1.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 207:
                    {
                        if (!AppConfig.inputEnabled) return false;

                        if (AppConfig.choiceIndex2 == AppConfig.targetColorIndex) {
                            Picasso.get().load(2131099805).into(feedback2);
                            playCorrectFeedback();
                        } else {
                            Picasso.get().load(2131099751).into(feedback2);
                            playWrongSound();
                        }
                        feedback2.setVisibility(View.VISIBLE);
                        break;
                    }
                    case 208:
                    {
                        if (!AppConfig.inputEnabled) return false;

                        if (AppConfig.choiceIndex3 == AppConfig.targetColorIndex) {
                            Picasso.get().load(2131099805).into(feedback3);
                            playCorrectFeedback();
                        } else {
                            Picasso.get().load(2131099751).into(feedback3);
                            playWrongSound();
                        }
                        feedback3.setVisibility(View.VISIBLE);
                        break;
                    }
                    // Ids 302 to 304 switch the pen as selectSmallPen does, setting
                    // AppConfig.penSize and eraserMode to match the button chosen.
                    case 302:
                        deselectPenButton();
                        penChoice = 1;
                        selectPenButton();
                        AppConfig.penSize = AppConfig.smallPenSize;
                        AppConfig.eraserMode = false;
                        break;
                    case 303:
                        deselectPenButton();
                        penChoice = 2;
                        selectPenButton();
                        AppConfig.penSize = AppConfig.mediumPenSize;
                        AppConfig.eraserMode = false;
                        break;

                    case 304:
                        deselectPenButton();
                        penChoice = 3;
                        selectPenButton();
                        AppConfig.penSize = AppConfig.eraserSize;
                        AppConfig.eraserMode = true;
                        break;

                    // -1 tells showNewPageDialog to clear the current drawing instead of opening a
                    // grid page.
                    case 306:
                        showNewPageDialog(-1);
                        break;

                    case 307:
                        showSavePageDialog();
                        break;

                    case 308:
                        showPageGrid();
                        break;
                }
        }
        return true;
    }

    /**
     * Builds one inflated page per item in currentItems. getCount reads the list live, so
     * showLearnPage reattaches the adapter after setLearnColor changes the list.
     */
    private class PagerPageAdapter extends androidx.viewpager.widget.PagerAdapter {

        public PagerPageAdapter() {

        }

        /**
         * Removes the page layout that instantiateItem returned as this position's key.
         */
        @Override
        public void destroyItem(View collection, int position, Object view) {

            androidx.viewpager.widget.ViewPager pager = ((androidx.viewpager.widget.ViewPager) collection);
            pager.removeView((ViewGroup) view);
        }

        @Override
        public int getCount() {
            return currentItems.size();
        }

        /**
         * Inflates a page, loads the item's picture with Picasso into a square as tall as the
         * pager, using the same formula as buildLearnLayout, adds it to the pager and returns the
         * layout itself as the key.
         */
        @Override
        public Object instantiateItem(final View collection, final int position) {

            int pagerHeight = AppConfig.screenHeight * 23 / 36;

            final ColorItem colorItem = currentItems.get(position);

            ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.item_layout, null);
            ImageView itemImage = (ImageView) layout.findViewById(R.id.item_image);

            itemImage.setId(1);
            Picasso.get().load(colorItem.imageRes).into(itemImage);

            RelativeLayout.LayoutParams thisParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            thisParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    pagerHeight, pagerHeight);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            layout.setLayoutParams(thisParams);
            itemImage.setLayoutParams(imageParams);

            ((androidx.viewpager.widget.ViewPager) collection).addView(layout, 0);
            return layout;
        }

        /**
         * Pages are keyed by their own layout, so identity is the whole test.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
