/*
 * Generates 1D and 2D gradient noise from a shuffled permutation table and gradient tables that
 * are filled on the first noise call. Both noise methods find the lattice cell around the input
 * and look up a gradient for each corner through p. They dot each gradient with the offset to its
 * corner and blend the results with a smoothstep weight. The tables come from an unseeded Random,
 * so the pattern differs from one process run to the next.
 */
package com.ralvovex.algorithm;

import java.util.Random;

/*
 * Gradient noise with lazily built permutation and gradient tables.
 */

public final class PerlinNoise 
{
	private static Random random = new Random();

	// Grid dimension
	private static final int N = 0x1000;

	// Table sizes
	private static final int B = 0x100;		
	
	private  static  int p[] = new int[B + B + 2];
	private  static  float g3[][] = new float[B + B + 2][3];
	private  static  float g2[][] = new float[B + B + 2][2];
	private  static  float g1[] = new float[B + B + 2];
	
	private static boolean start = true;      

	private static int nextRandomInt() 
	{
		return random.nextInt() & 0x7fffffff;
	}
	
	public static float noise1D(float x)
	{
		int bx0, bx1;
		float rx0, rx1, sx, t, u, v;

		if (start)
		{
			// Cleared before init runs so later calls skip it.
			start = false;
			init();
		}

		// Adding N keeps t positive for inputs above -4096, so the int cast acts as floor; & 0xff
		// wraps the lattice every 256 units.
		t = x + N;
		bx0 = (int)t & 0xff;
		bx1 = (bx0+1) & 0xff;
		rx0 = t - (int)t;
		rx1 = rx0 - 1;

		sx = fade(rx0);

		u = rx0 * g1[ p[bx0] ];
		v = rx1 * g1[ p[bx1] ];

		return 2.3f * (u + sx * (v - u));
	}	

	public static float noise2D(float x, float y) 
	{
		int bx0, bx1, by0, by1, b00, b10, b01, b11;
		float rx0, rx1, ry0, ry1, sx, sy, a, b, t, u, v;
		float[] q;
		int i, j;

		if (start)
		{
			start = false;
			init();
		}

		// Example: x=2.25 gives t=4098.25, bx0=2, bx1=3, rx0=0.25 and rx1=-0.75.
		t = x + N;
		bx0 = (int)t & 0xff;
		bx1 = (bx0+1) & 0xff;
		rx0 = t - (int)t;
		rx1 = rx0 - 1;

		t = y + N;
		by0 = (int)t & 0xff;
		by1 = (by0+1) & 0xff;
		ry0 = t - (int)t;
		ry1 = ry0 - 1;

		i = p[ bx0 ];
		j = p[ bx1 ];

		// i, j, by0 and by1 are each at most 255, so these indexes stay within the 514-entry
		// table.
		b00 = p[ i + by0 ];
		b10 = p[ j + by0 ];
		b01 = p[ i + by1 ];
		b11 = p[ j + by1 ];

		sx = fade(rx0);
		sy = fade(ry0);
		
		q = g2[ b00 ];
		u = rx0 * q[0] + ry0 * q[1];
		q = g2[ b10 ];
		v = rx1 * q[0] + ry0 * q[1];
		a = u + sx * (v - u);

		q = g2[ b01 ];
		u = rx0 * q[0] + ry1 * q[1];
		q = g2[ b11 ];
		v = rx1 * q[0] + ry1 * q[1];
		b = u + sx * (v - u);

		return 1.5f * (a + sy * (b - a));
	}	
	
	private static void init()
	{ 
		int i;

		for (i = 0; i < B; i++)
		{
			p[i] = i;
			// Values lie in -1..1 in steps of 1/256.
			g1[i] = (float)((nextRandomInt() % (B + B)) - B) / B;

			for (int j=0; j<2; j++)
				g2[i][j] = (float)((nextRandomInt() % (B + B)) - B) / B;
			normalize((float[])g2[i]);

			for (int j=0; j<3; j++)
				g3[i][j] = (float)((nextRandomInt() % (B+B)) - B) / B;
			normalize3((float[])g3[i]);
		}

		// Shuffle the permutation table
		while(--i>=0)
		{
			// Swaps each slot with a random one; i starts at B after the fill loop.
			int k = p[i];
			int j = (nextRandomInt() % B);
			p[i] = p[j];
			p[j] = k;
		}

		// Copies the first 258 entries into the upper half so lookups such as p[i + by1] need no
		// wrap.
		for (i=0; i<B+2; i++)
		{
			p[B + i] = p[i];
			g1[B + i] = g1[i];    
			for (int j=0; j<2;j++)
				g2[B + i][j] = g2[i][j];
			for (int j=0; j<3; j++)
				g3[B + i][j] = g3[i][j];
		}
	}

	private static float fade(float t) 
	{
		// Smoothstep with zero slope at 0 and 1; fade(0.25) = 0.0625*2.5 = 0.15625.
		return t * t * (3 - 2 * t); // t^2*(3-2*t)
	}

	private static void normalize(float v[])
	{
		float s = (float)Math.sqrt(v[0] * v[0] + v[1] * v[1]);
		v[0] /= s;
		v[1] /= s;
	}	

	private static void normalize3(float v[])
	{
		float s = (float)Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		v[0] /= s;
		v[1] /= s;
		v[2] /= s;
	}	
}
