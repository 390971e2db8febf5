/*
 * Drives the camera screen's illusion panel under Robolectric and checks both the views and the
 * rendered preview pixels. Each test begins with the panel already open, because start() presses
 * the illusion button. Tests then use click, open and pick to press buttons and choose list rows,
 * and idle the main looper after each step so that dialogs and labels have settled. Pixel checks
 * go through px and frame, which push two camera frames before reading the render view's
 * frameBitmap. The list helpers read the activity's selectDialog, so open must run before anything
 * inside that dialog is touched.
 */
package com.ralvovex.videocamillusionpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.ralvovex.effects.Renderer;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera screen's illusion panel: select, configure, reset, back. */
@RunWith(RobolectricTestRunner.class)
public class IllusionPanelTest {
	/**
	 * Fresh for each test; every helper reaches views, the dialog and render state through it.
	 */
	VideoillusionActivity a;

	@Before
	public void start() {
		Host.setUpDevice();
		a = Host.open().get();
		// Pressing the illusion button here is why illusionButtonTogglesPanel finds the selectors
		// showing and a second press hides them.
		click(R.id.illusionButton);
	}

	/**
	 * Idling after the click lets posted work, such as a dialog appearing, run before the caller
	 * inspects anything.
	 */
	void click(int id) {
		a.findViewById(id).performClick();
		Host.idle();
	}

	ListView open(int select) {
		click(select);
		// The rows live in the dialog's view with id description, so this only works while the
		// dialog the select button opened is the current selectDialog.
		return (ListView) a.selectDialog.findViewById(R.id.description);
	}

	/** Opens the list, scrolls to the row and taps it. */
	void pick(int select, int row) {
		ListView list = open(select);
		list.setSelection(row);
		Host.idle();
		// ListView keeps children only for on-screen rows, so the row index is turned into a child
		// index: row 22 with first visible position 18 is child 4.
		list.getChildAt(row - list.getFirstVisiblePosition()).performClick();
		Host.idle();
	}

	Bitmap frame() {
		Host.sendFrames(a, 2);
		// The copy keeps this frame fixed while later frames render into frameBitmap, which
		// effectLevelsRebuildTheMap relies on when it compares the two.
		return a.cameraView.renderView.frameBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}

	int px(int x, int y) {
		Host.sendFrames(a, 2);
		return a.cameraView.renderView.frameBitmap.getPixel(x, y);
	}

	/** Equal within RGB_565 precision. */
	static boolean near(int e, int p) {
		// Shifts 0, 8 and 16 compare blue, green and red and skip alpha; a channel off by more
		// than 8 fails, so 0xB8 against 0xB0 passes and 0xB8 against 0xAF does not.
		for (int s = 0; s < 24; s += 8)
			if (Math.abs((e >> s & 255) - (p >> s & 255)) > 8) return false;
		return true;
	}

	String label(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	boolean shown(int id) {
		// The null check comes first because findViewById gives null for ids not in the current
		// layout; isShown also needs every ancestor visible.
		return a.findViewById(id) != null && a.findViewById(id).isShown();
	}

	@Test
	public void illusionButtonTogglesPanel() {
		assertTrue(shown(R.id.selectFilter) && shown(R.id.resetIllusions));
		assertFalse(shown(R.id.settingsButton));
		click(R.id.illusionButton);
		assertFalse(shown(R.id.selectFilter));
		assertTrue(shown(R.id.settingsButton));
	}

	@Test
	public void pickedRowsRenameLabelsAndFilterFrames() throws Exception {
		ListView list = open(R.id.selectFilter);
		assertTrue(a.selectDialog.isShowing());
		// Title and first row are read before any scrolling, while row 0 is surely a child of the
		// list.
		assertEquals("Select a filter", ((TextView) a.selectDialog.findViewById(R.id.selector_title)).getText());
		assertEquals("No filter", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText());
		// The steps of pick are spelled out here so the dialog can be checked as open before the
		// tap and closed after it.
		list.setSelection(22);
		Host.idle();
		list.getChildAt(22 - list.getFirstVisiblePosition()).performClick();
		Host.idle();
		assertFalse(a.selectDialog.isShowing());
		assertEquals("Red channel", label(R.id.selectFilter));
		assertEquals(0xFFFF0000, px(40, 120));
		pick(R.id.selectEffect, 8);
		assertEquals("Horizontal mirror", label(R.id.selectEffect));
		// Filter, mirror and mask stack: each later pick leaves the red-channel output at the
		// sampled points, and the trailing value is what this pixel would be without the mirror.
		assertEquals(0xFFFF0000, px(300, 120)); // unmirrored: 0xFFAD0000
		pick(R.id.selectMask, 4);
		assertEquals("Picture frame", label(R.id.selectMask));
		// The corner is compared with near rather than exactly, because the gold only matches
		// within RGB_565 precision.
		assertTrue(near(0xFFB8860B, px(2, 2))); // the frame's gold
		assertEquals(0xFFFF0000, px(100, 120));
		// reopened, the list shows the current selection checked
		list = open(R.id.selectMask);
		// Reopening scrolls the list so that the current selection, row 4, is the first visible
		// row.
		assertEquals(4, list.getFirstVisiblePosition());
		a.selectDialog.cancel();
		click(R.id.illusionButton);
		Host.screenshot(a, "illusion");
	}

	@Test
	public void configureShowsOneBarPerOption() {
		// Row 21 is a one-option filter whose default turns this pixel white.
		pick(R.id.selectFilter, 21);
		assertEquals(0xFFFFFFFF, px(40, 120));
		click(R.id.configFilter);
		assertFalse(shown(R.id.selectFilter));
		assertEquals("Threshold", label(R.id.textSetting1));
		assertTrue(shown(R.id.seekbarSetting1));
		assertFalse(shown(R.id.seekbarSetting2) || shown(R.id.seekbarSetting3));
		// Full progress turns the pixel black; reset brings the bar back to 50 and the pixel back
		// to white, so 50 is that option's default.
		a.modeView.setting1SeekBar.setProgress(100);
		assertEquals(0xFF000000, px(40, 120));
		click(R.id.illusionReset);
		assertEquals(50, a.modeView.setting1SeekBar.getProgress());
		assertEquals(0xFFFFFFFF, px(40, 120));
		click(R.id.illusionConfigBack);
		assertTrue(shown(R.id.selectFilter));
		assertFalse(shown(R.id.seekbarSetting1));
	}

	@Test
	public void resetAllReturnsToNone() {
		// Read before any pick, so it holds the unfiltered pixel that reset-all must bring back.
		int plain = px(40, 120);
		pick(R.id.selectFilter, 8);
		pick(R.id.selectEffect, 9);
		pick(R.id.selectMask, 3);
		// Proves the three picks changed the output; without it the final equality would show
		// nothing.
		assertNotEquals(plain, px(40, 120));
		click(R.id.resetIllusions);
		assertEquals("No filter No effect No mask",
				label(R.id.selectFilter) + " " + label(R.id.selectEffect) + " " + label(R.id.selectMask));
		assertEquals(plain, px(40, 120));
	}

	@Test
	public void backKeyStepsBackOnePanel() {
		pick(R.id.selectEffect, 12);
		click(R.id.configEffect);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press returns from configure to the selectors and reports the key as
		// handled.
		assertTrue(a.dispatchKeyEvent(back));
		assertTrue(shown(R.id.selectEffect));
		// The second closes the panel, brings back the settings button and leaves the activity
		// running.
		assertTrue(a.dispatchKeyEvent(back));
		assertFalse(shown(R.id.selectEffect));
		assertTrue(shown(R.id.settingsButton));
		assertFalse(a.isFinishing());
	}

	/** Effect levels rebuild the map; items without options hide configure. */
	@Test
	public void effectLevelsRebuildTheMap() {
		// Before any effect is chosen, configure is INVISIBLE rather than GONE, so it still keeps
		// its place in the layout.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.configEffect).getVisibility());
		pick(R.id.selectEffect, 12);
		Bitmap before = frame();
		click(R.id.configEffect);
		// Effect row 12 has exactly two options, so the third bar stays hidden.
		assertEquals("Radius Amount", label(R.id.textSetting1) + " " + label(R.id.textSetting2));
		assertFalse(shown(R.id.seekbarSetting3));
		a.modeView.setting2SeekBar.setProgress(100);
		// Moving the amount bar alone must change the rendered frame against the copy taken before
		// configuring.
		assertFalse(before.sameAs(frame()));
	}

	/** Rain drops further back are drawn smaller. */
	@Test
	public void rainDropsShrinkWithDepth() {
		pick(R.id.selectMask, 2);
		Host.sendFrames(a, 1);
		Set<Float> scales = new TreeSet<>();
		// Records the x scale of each matrix-based drawBitmap call instead of drawing; the TreeSet
		// drops duplicates and sorts, so the result lists each distinct drop size once, smallest
		// first.
		Canvas canvas = new Canvas() {
			@Override
			public void drawBitmap(Bitmap b, Matrix m, Paint p) {
				float[] v = new float[9];
				m.getValues(v);
				scales.add(v[Matrix.MSCALE_X]);
			}
		};
		Bitmap target = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		((Renderer) a.cameraView.getSelectedItem(2)).draw(canvas, target, null, 0, 100, 50);
		// Four depths give scales from 0.6 to 0.9 in steps of 0.1.
		assertEquals("[0.6, 0.7, 0.8, 0.9]", scales.toString());
	}

	/** The open list pauses the preview; cancel keeps the selection and resumes it. */
	@Test
	public void listPausesFramesAndCancelKeepsSelection() {
		int plain = px(40, 120);
		// A 320x240 YUV 4:2:0 preview frame is 320*240*3/2 = 115200 bytes; with every byte 128 the
		// luma is mid grey and the chroma is neutral.
		byte[] grey = new byte[320 * 240 * 3 / 2];
		Arrays.fill(grey, (byte) 128);
		open(R.id.selectFilter);
		shadowOf(a.cameraView.camera).invokePreviewCallback(grey);
		// The frame delivered while the list is open leaves the pixel as it was, which shows the
		// preview is paused.
		assertEquals(plain, a.cameraView.renderView.frameBitmap.getPixel(40, 120));
		a.selectDialog.findViewById(R.id.cancelButton).performClick();
		Host.idle();
		assertFalse(a.selectDialog.isShowing());
		assertEquals("No filter", label(R.id.selectFilter));
		shadowOf(a.cameraView.camera).invokePreviewCallback(grey);
		// After cancel, the same grey buffer renders to about 0xFF808080 with no filter, so the
		// preview has resumed.
		assertTrue(near(0xFF808080, a.cameraView.renderView.frameBitmap.getPixel(40, 120)));
	}
}
