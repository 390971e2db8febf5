/*
 * Applies full-frame distortion effects and an ASCII-art render to ARGB int pixel arrays, handing
 * most per-pixel work to a native library. Every apply method follows one pattern: allocate the
 * static effectBuffer if needed and regenerate it only while needsRebuild is set. The regeneration
 * runs natively for most effects and in Java, using PerlinNoise, for the two noise effects. The
 * method then copies the input into outputBuffer and passes input, effect map and output to
 * NDKEffectCustomYUV. Both buffers are static and sized on first use, so all effects share them.
 */
package com.ralvovex.algorithm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Arrays;

/**
 * Image can apply effects and filters
 */

public class Image
{
	/**
	 * Divisor applied to pixel coordinates before sampling noise in applyNoiseRipple; a larger
	 * value makes the noise vary more slowly across the frame.
	 */
	private static float noiseScale = 4.0f;
	/**
	 * Scales the ripple sin/cos tables; with 4, each table entry truncates to an int in the range
	 * -4..4.
	 */
	private static float waveRadius = 4.0f;
	
	/**
	 * Divisor for noise coordinates in applyNoiseWarp; with the identity matrix, one noise lattice
	 * cell spans 32 pixels.
	 */
	private static float sampleScale = 32.0f;
	/**
	 * Extra vertical divisor in applyNoiseWarp; values above 1 stretch the noise pattern
	 * vertically.
	 */
	private static float aspectRatio = 1.0f;
	private static float skewOffset = 0;
	/**
	 * Multiplier turning noise values into pixel shifts in applyNoiseWarp, before truncation to
	 * int.
	 */
	private static float displacement = 12;
	private static float gainScale = 1;
	private static float biasOffset = 0;
	/**
	 * Row-major 2x2 matrix applied to (x, y) before noise sampling in applyNoiseWarp; the default
	 * is the identity.
	 */
	private static float matrixA = 1;
	private static float matrixB = 0;
	private static float matrixC = 0;
	private static float matrixD = 1;
	
	/**
	 * Loaded from assets on the first renderAscii call and reused after that.
	 */
	private static Typeface asciiTypeface;	
	/**
	 * Maps an 8-bit channel value to a glyph; built on the first renderAscii call.
	 */
	private static char[]	 asciiRamp;
	
	/**
	 * Callers set this to force the next apply call to regenerate effectBuffer; each apply method
	 * clears it after rebuilding, so later frames reuse the cached map.
	 */
	public static boolean needsRebuild;
	/**
	 * Shared by every apply method and allocated from the first call's w*h; its length stays the
	 * same even if later calls pass other sizes.
	 */
	public static int[] effectBuffer;
	/**
	 * Destination for NDKEffectCustomYUV; it receives a copy of the input before each native call.
	 */
	public static int[] outputBuffer;
	
	static {
        // Runs when the class is first initialized, so the native methods are bound before any
        // apply method calls them; if the library is missing, initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("android-illusion"); 
    }	 
	
	/**
	 * The First* builders write into the single buffer they are given; the apply methods call them
	 * only on rebuild, after zeroing that buffer.
	 */
	public static native void NDKEffectFirstFisheyeRGB(int outputRgbBuf[], int w, int h, int centreX, int centreY);
	public static native void NDKEffectFirstMosaicRGB(int outputRgbBuf[], int w, int h);
	public static native void NDKEffectFirstPinchRGB(int outputRgbBuf[], int w, int h, int centreX, int centreY);
	public static native void NDKEffectFirstTunnelRGB(int outputRgbBuf[], int w, int h, int centreX);
	public static native void NDKEffectFirstTwirlRGB(int outputRgbBuf[], int w, int h, int centreX, int centreY);
	public static native void NDKEffectBoxblurRGB(int inputRgbBuf[], int outputRgbBuf[], int w, int h, int radius);
	public static native void NDKEffectGlowRGB(int inputRgbBuf[], int outputRgbBuf[], int w, int h, int radius);
	public static native void NDKEffectSharpRGB(int inputRgbBuf[], int outputRgbBuf[], int w, int h, int sharpen);
	public static native void NDKEffectMirrorRGB(int outputRgbBuf[], int w, int h, int centerX, int centerY);
	public static native void NDKEffectPixelationRGB(int outputRgbBuf[], int w, int h);
	public static native void NDKEffectCustomYUV(int YUVBuf[], int inputRgbBuf[], int outputRgbBuf[], int w, int h);
	public static native void NDKEffectFirstStretchRGB(int outputRgbBuf[], int w, int h, int startX, int startY, int radius);
	
	public static native void NDKFrontCameraMirrorRGB(int outputRgbBuf[], int w, int h);
	
	public static native void NDKFilterNoneYUV(int rgb[], byte[] yuv420sp, int width, int height);
	public static native void NDKFilterBWYUV(int rgb[], byte[] yuv420sp,
			int width, int height, int offsetChroma);
	public static native void NDKFilterNegativeYUV(int rgb[], byte[] yuv420sp, int width, int height);
	public static native void NDKFilterCustomYUV(int rgb[], byte[] yuv420sp,
			int width, int height, int wUV, int hUV, int color);
	public static native void NDKFilterPencilYUV(int rgb[], byte[] yuv420sp,
			int width, int height, int offsetChroma);
	public static native void NDKFilterLomoYUV(int rgb[], byte[] yuv420sp,
			int width, int height);
	public static native void NDKFilterOldPhotoYUV(int rgb[], byte[] yuv420sp,
			int width, int height);
	public static native void NDKFilterChicagoYUV(int rgb[], byte[] yuv420sp,
			int width, int height, int wUV, int hUV);
	public static native void NDKFilterMonoYUV(int rgb[], byte[] yuv420sp,
			int width, int height);
	public static native void NDKFilterXrayYUV(int rgb[], byte[] yuv420sp, int width, int height);
	public static native void NDKFilterThermalYUV(int rgb[], byte[] yuv420sp, int width, int height);
	public static native void NDKFilterOilYUV(int rgb[], byte[] yuv420sp, int width, int height);
	public static native void NDKFilterArizonaYUV(int rgb[], byte[] yuv420sp,
			int width, int height, int wUV, int hUV);
	public static native void NDKFilterLosAngelesYUV(int rgb[], byte[] yuv420sp,
			int width, int height,int wUV,int hUV);
	public static native void NDKFilterWoodstockYUV(int rgb[], byte[] yuv420sp,
			int width, int height, int offsetChroma);
	public static native void NDKFilterColorcropYUV(int rgb[], byte[] yuv420sp,
			int width, int height, int offsetChroma);
	public static native void NDKFilterColorUVYUV(int rgb[], byte[] yuv420sp,
			int width, int height, int wUV,int hUV , boolean isWUV);
	public static native void NDKMaskTunnelRGB(int outputRgbBuf[], int w, int h, float mouth);

	
	
	
	/**
	 * Mosaic, tunnel, fisheye, stretch, pinch and twirl all run this same sequence and differ only
	 * in which First* native builds the map.
	 */
	public static void applyMosaic( int[] input, int w, int h)
	{		
		// Initialize buffers if necessary
		if (effectBuffer == null)
		{						
			effectBuffer = new int[w * h];						
		}
		
		if (needsRebuild == true)
		{
			// Render special effect to the first frame buffer	
			Arrays.fill(effectBuffer, 0);
			// Zeroed first so any cell the native builder leaves untouched holds 0.
			NDKEffectFirstMosaicRGB(effectBuffer, w, h);
			// Cleared so later frames reuse the cached map instead of rebuilding it.
			needsRebuild = false;
		}
		
		if (outputBuffer == null)
		{
			outputBuffer = new int[w * h];
		}
		
		// Copies input.length ints, so input must be no longer than outputBuffer, which was sized
		// w*h on first allocation.
		System.arraycopy(input, 0, outputBuffer, 0, input.length);
		NDKEffectCustomYUV(input, effectBuffer, outputBuffer, w, h);		
	}
	
	public static void applyTunnel(int[] input, int w, int h, int smoothness)
	{
		// Initialize buffers if necessary
		if (effectBuffer == null)
		{						
			effectBuffer = new int[w * h];						
		}
		
		if (needsRebuild)
		{
			// Render special effect to the first frame buffer	
			Arrays.fill(effectBuffer, 0);	
			// The smoothness value is passed as the native centreX argument.
			NDKEffectFirstTunnelRGB(effectBuffer, w, h, smoothness);
			needsRebuild = false;
		}
		
		if (outputBuffer == null)
		{
			outputBuffer = new int[w * h];
		}
		
		System.arraycopy(input, 0, outputBuffer, 0, input.length);
		NDKEffectCustomYUV(input, effectBuffer, outputBuffer, w, h);	
	}
	
	
	/**
	 * posX and posY are read only during a rebuild, so new values have no effect until
	 * needsRebuild is set again.
	 */
	public static void applyFisheye(int[] input, int w, int h, int posX, int posY)
	{
		// Initialize buffers if necessary
		if (effectBuffer == null)
		{						
			effectBuffer = new int[w * h];						
		}
		
		if (needsRebuild == true)
		{
			// Render special effect to the first frame buffer	
			Arrays.fill(effectBuffer, 0);	
			NDKEffectFirstFisheyeRGB(effectBuffer, w, h, posX, posY);
			needsRebuild = false;
		}
		
		if (outputBuffer == null)
		{
			outputBuffer = new int[w * h];
		}
		
		System.arraycopy(input, 0, outputBuffer, 0, input.length);
		NDKEffectCustomYUV(input, effectBuffer, outputBuffer, w, h);	
	}
	
	/**
	 * size is forwarded as the native radius argument; like posX and posY, it applies only on a
	 * rebuild.
	 */
	public static void applyStretch(int[] input, int w, int h, int posX, int posY, int size)
	{
		// Initialize buffers if necessary
		if (effectBuffer == null)
		{						
			effectBuffer = new int[w * h];						
		}
		
		if (needsRebuild == true)
		{
			// Render special effect to the first frame buffer	
			Arrays.fill(effectBuffer, 0);	
			NDKEffectFirstStretchRGB(effectBuffer, w, h, posX, posY, size);
			needsRebuild = false;
		}
		
		if (outputBuffer == null)
		{
			outputBuffer = new int[w * h];
		}
		
		System.arraycopy(input, 0, outputBuffer, 0, input.length);
		NDKEffectCustomYUV(input, effectBuffer, outputBuffer, w, h);	
	}
	
	
	/**
	 * Converts pix to a grid of glyphs, one per 5x8-pixel cell, and draws them in white onto a new
	 * bitmap. It then overwrites pix with that image and returns the glyph grid.
	 */
	public static char[][] renderAscii(Context context, int[] pix, int w, int h) 
	{		
		int charW = 5;
		int charH = 8;
		
		// Integer division drops partial cells: w=322 gives 64 columns, and the rightmost 2 pixels
		// never get a glyph.
		int asciiW = w / charW;
		int asciiH = h / charH;

		// Convert to char ascii map
		char[][] charMap;

		charMap = new char[asciiH][];
		for (int j=0; j<charMap.length; j++)
			charMap[j] = new char[asciiW];

		if (asciiRamp == null) 
		{
			asciiRamp = new char[256];
			// Index i is the channel value and c its inverse, so bright values get dense glyphs:
			// i=255 gives c=0 and '@', while i=0 gives c=255 and a space. With white text, bright
			// areas stay bright.
			for (int i=0; i<256; i++) 
			{
				final int c = 255-i;
				if (c >= 230) 
				{
					asciiRamp[i]=' ';
				}
				else if (c >= 200) 
				{
					asciiRamp[i]='.';
				}
				else if (c >= 180) 
				{
					asciiRamp[i]='*';
				}
				else if (c >= 160) 
				{
					asciiRamp[i]=':';
				}
				else if (c >= 130) 
				{
					asciiRamp[i]='o';
				}
				else if (c >= 100) 
				{
					asciiRamp[i]='&';
				}
				else if (c >= 70) 
				{
					asciiRamp[i]='8';
				}
				else if (c >= 50) 
				{
					asciiRamp[i]='#';
				}								
				else 
				{
					asciiRamp[i]='@';
				}
			}
		}

		for (int y=0; y < asciiH; y++) 
		{
			for (int x=0; x<asciiW; x++) 
			{				
				// Reads only the centre pixel of each cell: cell (x=3, y=2) reads pixel (17, 20).
				int by = y*charH+(charH/2);
				int bx = x*charW+(charW/2);

				// Uses only the low 8 bits, the blue channel of an ARGB int, as brightness.
				int color = pix[by*w+bx] & 0xFF;
				charMap[y][x] = asciiRamp[color];
			}
		}

		if (asciiTypeface == null)
		{
			asciiTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/VeraMono.ttf");
		}
		
		// Draw ascii
		Paint p = new Paint();
		p.setTypeface(asciiTypeface);
		p.setColor(0xffffffff);
		// A text size of 8 matches charH, so each string fills one row of cells.
		p.setTextSize(8);
		p.setTextScaleX(1);
		p.setTextAlign(Paint.Align.LEFT);
		
		
		// This bitmap will contain the ascii output
		Bitmap asciiBmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

		Canvas c = new Canvas();
		c.setBitmap(asciiBmp);	

		for (int y=0; y < asciiH; y++) 
		{
			String s = new String(charMap[y]);
			// The y argument is the text baseline, placed at the bottom of cell row y: row 0 at 8,
			// row 1 at 16.
			c.drawText(s, 0, y*charH+charH, p);
		}

		// Retrieve the output into frame buffer
		asciiBmp.getPixels(pix, 0, asciiBmp.getWidth(), 0, 0, asciiBmp.getWidth(), asciiBmp.getHeight());

		return charMap;
	}
	
	
	/**
	 * Apply noise ripple effect to the frame buffer
	 */
	public static void applyNoiseRipple(int[] input, int w, int h) 
	{
		// Local tables, rebuilt on every rebuild, that map a noise level 0..255 to a step around a
		// circle of 256 angles.
		int[] radiusSin;
		int[] radiusCos;
		
		// Initialize buffers if necessary
		if (effectBuffer == null)
		{						
			effectBuffer = new int[w * h];						
		}
		
		if (needsRebuild == true)
		{
			// Render special effect to the first frame buffer
			int[] buff = effectBuffer; 
			Arrays.fill(buff, 0);

			// Precompute sin/cos tables
			radiusSin = new int[256];
			radiusCos = new int[256];
			// Example: level 127 gives about 3.117 rad. -4*sin is about -0.1 and truncates to 0,
			// while 4*cos is about -4.0 and truncates to -3, so that pixel reads from 3 rows up.
			for (int k = 0; k < 256; k++) 
			{
				float rad = (((float) k) / 256) * (2.0f * 3.141592653589f);
				radiusSin[k] = (int) (-waveRadius * Math.sin(rad));
				radiusCos[k] = (int) (waveRadius * Math.cos(rad));
			}
			
			// Cache interpolated red noise to 1/16 divisions
			int[][] redNoise = new int[w/4][h/4];

			int xofs = 0;
			int yofs = 0;

			// In this row-major scan, each tile cell with x<w/4 and y<h/4 is filled when reached.
			// Every later read at (x % (w/4), y % (h/4)) lands on a cell filled earlier in the
			// scan, so the noise tile repeats 4 times in each direction.
			for (int y = 0; y < h; y++) 
			{
				for (int x = 0; x < w; x++) 
				{					
					int xhigh = 0;
					int yhigh = 0;

					// Compute noise once for a 1/16 block
					if ((x < w / 4) && (y < h / 4)) 
					{
						float rn = PerlinNoise.noise2D((((float) x) / noiseScale), (((float) y) / noiseScale));
						// Maps noise near -1..1 to about 0..254; the clamp below keeps the value a
						// valid index into the 256-entry tables.
						redNoise[x][y] = (int) (127 * (1 + rn));
						if (redNoise[x][y] < 0)
						{
							redNoise[x][y] = 0;
						}
						else if (redNoise[x][y] > 255)
						{
							redNoise[x][y] = 255;
						}
						xhigh = x;
						yhigh = y;
					} 
					else 
					{						
						// Example: w=320 gives a tile width of 80, so x=85 reuses column 5.
						xhigh = (x % (w / 4));
						yhigh = (y % (h / 4));
					}
					
					xofs = (x + radiusSin[redNoise[xhigh][yhigh]]);
					yofs = (y + radiusCos[redNoise[xhigh][yhigh]]);

					if (xofs >= 0 && xofs < w && yofs >= 0 && yofs < h) 
					{					
						// Stores the source pixel's linear index minus this pixel's. Example:
						// w=100 and pixel (10,5) reading (10,2) stores 210-510 = -300. Sources
						// outside the frame store 0.
						buff[(y * w + x)] = (yofs * w + xofs) - (y * w + x);
					} 
					else
					{
						buff[(y * w + x)] = 0;
					}
				}
			}		
			
			needsRebuild = false;
		}
		
		if (outputBuffer == null)
		{
			outputBuffer = new int[w * h];
		}
								
		System.arraycopy(input, 0, outputBuffer, 0, input.length);
		NDKEffectCustomYUV(input, effectBuffer, outputBuffer, w, h);		
	}	
	
	
	public static void applyPinch(int[] input, int w, int h, int posX, int posY)
	{
		// Initialize buffers if necessary
		if (effectBuffer == null)
		{						
			effectBuffer = new int[w * h];						
		}
		
		if (needsRebuild == true)
		{
			// Render special effect to the first frame buffer	
			Arrays.fill(effectBuffer, 0);	
			NDKEffectFirstPinchRGB(effectBuffer, w, h, posX, posY);
			needsRebuild = false;
		}
		
		if (outputBuffer == null)
		{
			outputBuffer = new int[w * h];
		}
		
		System.arraycopy(input, 0, outputBuffer, 0, input.length);
		NDKEffectCustomYUV(input, effectBuffer, outputBuffer, w, h);	
	}
	
	/**
	 * Builds a Perlin-noise displacement map in Java, using the same relative-index form as
	 * applyNoiseRipple.
	 */
	public static void applyNoiseWarp(int[] input, int w, int h) 
	{
		// Initialize buffers if necessary
		if (effectBuffer == null)
		{						
			effectBuffer = new int[w * h];						
		}
		
		if (needsRebuild == true)
		{
			// Render special effect to the first frame buffer
			int[] buff = effectBuffer; 
			Arrays.fill(buff, 0);
			
			int xofs = 0;
			int yofs = 0;

			for (int y = 0; y < h; y++) 
			{
				for (int x = 0; x < w; x++) 
				{		
					try
					{
						// Transforms the pixel by the 2x2 matrix, then scales into noise space:
						// with the defaults, pixel (64, 96) samples at (2.0, 3.0).
						float xt = matrixA * x + matrixB * y;
						float yt = matrixC * x + matrixD * y;
						xt /= sampleScale;
						yt /= sampleScale * aspectRatio;	
						// The 0.5 offsets sample the x and y shifts from different points of the
						// same noise field, so the two axes move differently.
						xofs = (int) (displacement * PerlinNoise.noise2D(xt + 0.5f, yt)) + x;
						yofs = (int) (PerlinNoise.noise2D(xt, yt + 0.5f) * displacement) + y;	
						
						int index = (y * w + x);
						
						if (xofs >= 0 && xofs < w && yofs >= 0 && yofs < h) 
						{					
							buff[index] = (yofs * w + xofs) - index;
						} 
						else
						{
							buff[index] = 0;
						}
					}
					catch(Exception e)
					{
						
					}
					
				}
			}	
			
			needsRebuild = false;
		}
		
		if (outputBuffer == null)
		{
			outputBuffer = new int[w * h];
		}
								
		System.arraycopy(input, 0, outputBuffer, 0, input.length);
		NDKEffectCustomYUV(input, effectBuffer, outputBuffer, w, h);
	}
	
	public static void applyTwirl(int[] input, int w, int h, int posX, int posY)
	{
		// Initialize buffers if necessary
		if (effectBuffer == null)
		{						
			effectBuffer = new int[w * h];						
		}
		
		if (needsRebuild == true)
		{
			// Render special effect to the first frame buffer	
			Arrays.fill(effectBuffer, 0);	
			NDKEffectFirstTwirlRGB(effectBuffer, w, h, posX, posY);
			needsRebuild = false;
		}
		
		if (outputBuffer == null)
		{
			outputBuffer = new int[w * h];
		}
		
		System.arraycopy(input, 0, outputBuffer, 0, input.length);
		NDKEffectCustomYUV(input, effectBuffer, outputBuffer, w, h);	
	}
}
