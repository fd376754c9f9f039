/*
 * Static fields that hold the app-wide state shared across the app's classes, with no methods. The
 * state covers the timing of the learn and quiz sound chains, the colouring page resources, screen
 * metrics, typefaces, the colour palette, sound pools and their sound ids, the current quiz
 * question, and the drawing tools. Fields without an initializer keep Java's defaults (0, false,
 * null) until something assigns them, so readers must run after that setup.
 */
package com.valdelia.learningcolorsforkids;

import android.graphics.Typeface;
import android.media.SoundPool;

import java.util.ArrayList;

public class AppConfig {
	/**
	 * Number of colours; it matches the eleven category pools below and the eleven colour sounds
	 * the quiz checks against.
	 */
	public static int colorCount = 11;
	// delays of the learn and quiz sound chains, in milliseconds
	public static int learnDelay = 500;
	/**
	 * Wait before the quiz speaks the target colour's name; the quiz tests find the name played
	 * only after this much looper time.
	 */
	public static int questionDelay = 1500;
	/**
	 * Further wait after the name before inputEnabled turns true, so taps during the chain are
	 * ignored.
	 */
	public static int inputDelay = 1000;

	// coloring pages, in grid order
	public static int[] pageImages = {R.drawable.page_1, R.drawable.page_2, R.drawable.page_3, R.drawable.page_4};
	/**
	 * Must stay index-aligned with pageImages; entry i is the resource URI of page i.
	 */
	public static String[] imageUrls = {
		"android.resource://com.valdelia.learningcolorsforkids/drawable/page_1",
		"android.resource://com.valdelia.learningcolorsforkids/drawable/page_2",
		"android.resource://com.valdelia.learningcolorsforkids/drawable/page_3",
		"android.resource://com.valdelia.learningcolorsforkids/drawable/page_4"};

	public static int screenWidth;
	public static int screenHeight;
	public static int screenState;
	public static boolean soundMuted;
	public static Typeface titleTypeface;
	public static Typeface bodyTypeface;

	public static ArrayList<ColorEntry> colorEntries;
	/**
	 * ColorEntry compares each palette colour with this value to decide which button starts
	 * highlighted, and strokes drawn before any palette tap come out in this colour.
	 */
	public static int blueColor;
	public static int learnIndex;

	/**
	 * ColorItem.register picks one of these by category minus one, so category 1 maps to pool 0.
	 */
	public static SoundPool categoryPool0, categoryPool1, categoryPool2, categoryPool3, categoryPool4, categoryPool5,
			categoryPool6, categoryPool7, categoryPool8, categoryPool9, categoryPool10;
	/**
	 * The pool whose item sounds the learn screen plays.
	 */
	public static SoundPool activePool;
	public static SoundPool colorNamePool;
	public static SoundPool promptPool;
	public static int streamId;
	public static int promptSoundId, greatSoundId, welldoneSoundId, greatJobSoundId, noShortSoundId, no2SoundId, no3SoundId;

	/**
	 * Three distinct colour indexes shown as quiz answers; targetColorIndex is always one of them.
	 */
	public static int choiceIndex1, choiceIndex2, choiceIndex3;
	public static int targetColorIndex;
	public static boolean inputEnabled;

	// drawing book
	public static int panelSize;
	public static int drawingWidth;
	public static int viewWidth;
	public static int viewHeight;
	public static float touchX, touchY;
	public static int selectedColor;
	/**
	 * eraserHalfSize is also the radius of the eraser ring drawn while the finger is down.
	 */
	public static int penBaseSize, smallPenSize, mediumPenSize, eraserSize, eraserHalfSize;
	public static int penSize;
	public static boolean eraserMode;
}
