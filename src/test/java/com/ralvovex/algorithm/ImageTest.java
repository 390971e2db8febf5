/*
 * Feeds small synthetic frames to the Image routines and checks exact output pixels. Filters turn
 * an NV21 frame into ARGB pixels. First-pass effects fill an int map whose entries are offsets
 * added to a pixel index. Other effects work in place on ARGB pixels with a scratch buffer.
 * applyFisheye uses static Image state (effectBuffer, outputBuffer, needsRebuild), which the test
 * resets before calling it.
 */
package com.ralvovex.algorithm;

import static org.junit.Assert.*;

import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The native library android-illusion, called as CameraPreview calls it. */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	/**
	 * W by H is the small frame for filters and kernels, and BW by BH is the size the displacement
	 * maps are built at.
	 */
	static final int W = 16, H = 8, BW = 320, BH = 240;

	/**
	 * NV21 layout: W*H luma bytes, then interleaved V,U pairs for the quarter-size chroma plane.
	 * At 16x8 that is 128 luma bytes and 32 pairs.
	 */
	static byte[] nv21(int y, int u, int v) {
		byte[] f = new byte[W * H * 3 / 2];
		Arrays.fill(f, 0, W * H, (byte) y);
		for (int i = W * H; i < f.length; i += 2) {
			f[i] = (byte) v;
			f[i + 1] = (byte) u;
		}
		return f;
	}

	static int[] ramp(int n) {
		int[] p = new int[n];
		// OR-ing in 0xFF000000 forces full alpha whatever the product overflows to, and the
		// multiplier makes neighbouring pixels differ so that remaps show up.
		for (int i = 0; i < n; i++) p[i] = 0xFF000000 | i * 2654435;
		return p;
	}

	@Test
	public void filtersTurnNv21IntoArgb() {
		int[] p = new int[W * H];
		byte[] grey = nv21(128, 128, 128);
		Image.NDKFilterNoneYUV(p, grey, W, H);
		// Mid grey at 128 in Y, U and V converts to 0x80 in every channel. Pixel 37 is just an
		// interior pixel.
		assertEquals(0xFF808080, p[37]);
		Image.NDKFilterNegativeYUV(p, grey, W, H);
		// The negative of 0x80 is 255 - 128 = 0x7F.
		assertEquals(0xFF7F7F7F, p[37]);
		// With luma 128, a black/white level of 50 still gives white and 51 gives black, which
		// pins the threshold between those two levels.
		Image.NDKFilterBWYUV(p, grey, W, H, 50);
		assertEquals(0xFFFFFFFF, p[37]);
		Image.NDKFilterBWYUV(p, grey, W, H, 51);
		assertEquals(0xFF000000, p[37]);
		// The mask 0x00ff0000 keeps only the red channel, so grey 0x80 becomes 0xFF800000.
		Image.NDKFilterColorcropYUV(p, grey, W, H, 0x00ff0000);
		assertEquals(0xFF800000, p[37]);
		// sepia warms, aqua cools a grey frame (CameraPreview's fixed U,V offsets)
		Image.NDKFilterColorUVYUV(p, grey, W, H, -8, 21, false);
		// This compares red against blue of the same pixel.
		assertTrue((p[0] >> 16 & 255) > (p[0] & 255));
		Image.NDKFilterColorUVYUV(p, grey, W, H, 19, -73, false);
		assertTrue((p[0] >> 16 & 255) < (p[0] & 255));
		byte[] red = nv21(76, 85, 255);
		Image.NDKFilterNoneYUV(p, red, W, H);
		assertEquals(0xFFFE0000, p[W * H - 1]);
		Image.NDKFilterColorcropYUV(p, red, W, H, 0x0000FF00);
		assertEquals(0xFF000000, p[5]);
	}

	@Test
	public void displacementMapsStayInFrameAndRemap() {
		int n = BW * BH;
		int[] m = new int[n];
		Image.NDKEffectFirstFisheyeRGB(m, BW, BH, 50, 50);
		// A map entry is the offset to the source pixel. The centre reads itself (0), and a pixel
		// 40 to the right of centre reads 8 to the left at strength 50.
		assertEquals(0, m[120 * BW + 160]);
		assertEquals(-8, m[120 * BW + 200]);
		assertEquals(0, m[0]); // outside the lens the pixel stays
		Image.NDKEffectFirstTunnelRGB(m, BW, BH, 50);
		assertEquals(0, m[120 * BW + 160]);
		assertNotEquals(0, m[0]);
		Image.NDKEffectFirstMosaicRGB(m, BW, BH);
		assertEquals(1605, m[0]);
		for (int k = 0; k < 8; k++) {
			// Filling with 1 << 30 first means any entry the effect failed to write would land out
			// of range and fail the bounds check.
			Arrays.fill(m, 1 << 30);
			if (k == 0) Image.NDKEffectFirstMosaicRGB(m, BW, BH);
			else if (k == 1) Image.NDKEffectFirstPinchRGB(m, BW, BH, 100, 100);
			else if (k == 2) Image.NDKEffectFirstTwirlRGB(m, BW, BH, 100, 100);
			else if (k == 3) Image.NDKEffectFirstTunnelRGB(m, BW, BH, 0);
			else Image.NDKEffectFirstStretchRGB(m, BW, BH, 2, k - 3, 100);
			// Every entry must keep i + m[i] inside [0, n), so remapping never reads outside the
			// frame. Runs k = 4..7 cover stretch modes 1 to 4.
			for (int i = 0; i < n; i++) assertTrue(k + " " + i, i + m[i] >= 0 && i + m[i] < n);
		}
		// apply*: the frame is remapped through the rebuilt map
		int[] f = ramp(n), copy = f.clone();
		// Nulling the buffers and raising needsRebuild forces applyFisheye to build its map and
		// buffers, after which it clears the flag.
		Image.effectBuffer = Image.outputBuffer = null;
		Image.needsRebuild = true;
		Image.applyFisheye(f, BW, BH, 50, 50);
		assertFalse(Image.needsRebuild);
		Image.NDKEffectFirstFisheyeRGB(m, BW, BH, 50, 50);
		for (int i = 0; i < n; i++) assertEquals(copy[i + m[i]], f[i]);
		// For example, pixel (200,120) takes its value from (192,120), using the -8 offset checked
		// above.
		assertEquals(copy[120 * BW + 192], f[120 * BW + 200]);
	}

	@Test
	public void blurGlowSharpen() {
		int[] s = new int[W * H], p = new int[W * H];
		Arrays.fill(p, 0xFF406080);
		Image.NDKEffectBoxblurRGB(p, s, W, H, 100);
		Image.NDKEffectSharpRGB(p, s, W, H, 50);
		// A uniform frame passes through both blur and sharpen unchanged.
		for (int c : p) assertEquals(0xFF406080, c);
		Arrays.fill(p, 0xFF000000);
		// -1 is 0xFFFFFFFF, a single white pixel on black.
		p[4 * W + 8] = -1;
		int[] dot = p.clone();
		for (int k = 0; k < 3; k++) { // level 0: no change
			if (k == 0) Image.NDKEffectBoxblurRGB(p, s, W, H, 0);
			if (k == 1) Image.NDKEffectGlowRGB(p, s, W, H, 0);
			if (k == 2) Image.NDKEffectSharpRGB(p, s, W, H, 0);
			assertArrayEquals(dot, p);
		}
		Image.NDKEffectBoxblurRGB(p, s, W, H, 5);
		// Level 5 spreads the dot to 0x1C on itself and its diagonal neighbour, while two pixels
		// to its right stays black.
		assertEquals(0xFF1C1C1C, p[4 * W + 8]);
		assertEquals(0xFF1C1C1C, p[3 * W + 9]);
		assertEquals(0xFF000000, p[4 * W + 10]);
		for (int i = 0; i < W * H; i++) p[i] = i % W < 8 ? -1 : 0xFF000000;
		Image.NDKEffectGlowRGB(p, s, W, H, 100); // white half glows over the black half
		assertEquals(-1, p[0]);
		// Column 8 is the first black column. The glow lifts it to 0x7A, while the white column 0
		// stays white.
		assertEquals(0xFF7A7A7A, p[8]);
	}

	@Test
	public void mirrorsAndPixelation() {
		int[] p = ramp(W * H), q = p.clone();
		Image.NDKEffectMirrorRGB(q, W, H, 2, 1);
		// Pixel 15 ends row 0 and mirrors pixel 0, which ramp sets to 0xFF000000.
		assertEquals(0xFF000000, q[15]);
		for (int i = 0; i < W * H; i++) {
			int x = i % W, y = i / W;
			// Mode (2,1) keeps the left half and mirrors it onto the right. Mode (2,2) below does
			// the same from the top half onto the bottom.
			assertEquals(p[x < W / 2 ? i : y * W + W - 1 - x], q[i]);
		}
		q = p.clone();
		Image.NDKEffectMirrorRGB(q, W, H, 2, 2);
		for (int i = 0; i < W * H; i++) {
			int x = i % W, y = i / W;
			assertEquals(p[y < H / 2 ? i : (H - 1 - y) * W + x], q[i]);
		}
		q = p.clone();
		Image.NDKFrontCameraMirrorRGB(q, W, H);
		for (int i = 0; i < W * H; i++) assertEquals(p[i / W * W + W - 1 - i % W], q[i]);
		Image.NDKEffectPixelationRGB(q, W, H);
		// Pixelation makes 2x2 blocks: each even pixel equals its right neighbour and the matching
		// pixel in the paired row.
		for (int i = 0; i < W * H; i += 2) {
			assertEquals(q[i], q[i + 1]);
			assertEquals(q[i], q[i / W % 2 == 0 ? i + W : i - W]);
		}
		assertNotEquals(q[0], q[2]);
	}

	@Test
	public void tunnelMaskKeepsCentreBlacksCorners() {
		int[] p = new int[640 * 480];
		Arrays.fill(p, -1);
		Image.NDKMaskTunnelRGB(p, 640, 480, 0f);
		assertEquals(-1, p[240 * 640 + 320]);
		assertEquals(0xFF000000, p[0]);
		assertEquals(0xFF000000, p[640 * 480 - 1]);
		// 230 pixels right of the centre lies on the soft edge.
		int rim = p[240 * 640 + 320 + 230] & 255; // on the soft edge: dimmed, not black
		assertTrue(rim > 0 && rim < 255);
	}
}
