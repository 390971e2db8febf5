/*
 * android-illusion: native filters and effects for com.ralvovex.algorithm.Image.
 *
 * Frames arrive from the camera as NV21: a Y plane of width*height bytes followed by
 * interleaved V/U bytes at half resolution (V first). The NDKFilter*YUV functions turn one
 * frame into opaque ARGB ints (0xFF000000 | r<<16 | g<<8 | b) through a filter.
 *
 * The NDKEffect*RGB functions work on those ARGB ints. The NDKEffectFirst*RGB functions do
 * not touch pixels: they fill a displacement map in which each entry is the source index minus
 * the destination index (0 keeps the pixel), and NDKEffectCustomYUV applies such a map.
 *
 * Levels coming from the UI seek bars run 0..100 and start at 50.
 */

#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define PI_F 3.14159265f
#define OPAQUE 0xFF000000u

/* ------------------------------------------------------------------------------------------ */
/* Small helpers                                                                              */
/* ------------------------------------------------------------------------------------------ */

static int clamp255(int v)
{
	if (v < 0)
		return 0;
	if (v > 255)
		return 255;
	return v;
}

/* UI levels are 0..100; anything outside is pulled back in. */
static int clamp_level(int level)
{
	if (level < 0)
		return 0;
	if (level > 100)
		return 100;
	return level;
}

static jint pack_rgb(int r, int g, int b)
{
	return (jint)(OPAQUE | ((unsigned)clamp255(r) << 16) | ((unsigned)clamp255(g) << 8)
			| (unsigned)clamp255(b));
}

static jint pack_grey(int v)
{
	return pack_rgb(v, v, v);
}

static int red_of(jint p)
{
	return (p >> 16) & 0xFF;
}

static int green_of(jint p)
{
	return (p >> 8) & 0xFF;
}

static int blue_of(jint p)
{
	return p & 0xFF;
}

static int min_int(int a, int b)
{
	return a < b ? a : b;
}

/* Film grain: a plain linear congruential generator, amplitude -amp..amp. */
static unsigned int grain_seed = 12345u;

static int grain(int amp)
{
	if (amp <= 0)
		return 0;
	grain_seed = grain_seed * 1103515245u + 12345u;
	return (int)((grain_seed >> 16) % (unsigned)(2 * amp + 1)) - amp;
}

static jint *lock_ints(JNIEnv *env, jintArray array)
{
	return (jint *)(*env)->GetPrimitiveArrayCritical(env, array, NULL);
}

static void unlock_ints(JNIEnv *env, jintArray array, jint *data)
{
	(*env)->ReleasePrimitiveArrayCritical(env, array, data, 0);
}

/* ------------------------------------------------------------------------------------------ */
/* NV21 access and colour conversion                                                          */
/* ------------------------------------------------------------------------------------------ */

static int luma_at(const unsigned char *yuv, int w, int h, int x, int y)
{
	if (x < 0)
		x = 0;
	else if (x >= w)
		x = w - 1;
	if (y < 0)
		y = 0;
	else if (y >= h)
		y = h - 1;
	return yuv[y * w + x];
}

/* Chroma of pixel (x, y), centred on zero: u = Cb - 128, v = Cr - 128. */
static void chroma_at(const unsigned char *yuv, int w, int h, int x, int y, int *u, int *v)
{
	const unsigned char *c = yuv + w * h + (y >> 1) * w + (x & ~1);

	*v = c[0] - 128;
	*u = c[1] - 128;
}

/* Full-range BT.601 (JFIF), 8-bit fixed point: Y=128, U=V=0 gives exactly 128,128,128. */
static void yuv_to_rgb(int y, int u, int v, int *r, int *g, int *b)
{
	*r = clamp255(y + ((359 * v) >> 8));
	*g = clamp255(y - ((88 * u + 183 * v) >> 8));
	*b = clamp255(y + ((454 * u) >> 8));
}

/* ------------------------------------------------------------------------------------------ */
/* Filters: one loop over the frame, one shading function per pixel                          */
/* ------------------------------------------------------------------------------------------ */

enum {
	F_NONE, F_MONO, F_NEGATIVE, F_BW, F_CUSTOM, F_COLORUV, F_COLORCROP, F_PENCIL, F_LOMO,
	F_OLDPHOTO, F_XRAY, F_THERMAL, F_OIL, F_CHICAGO, F_LOSANGELES, F_ARIZONA, F_WOODSTOCK
};

typedef struct {
	int kind;
	int w, h;
	int a, b, c;      /* the extra ints of the call, as passed (ColorUV: c = isWUV) */
	int tint_u;       /* ColorUV: chroma given to every pixel */
	int tint_v;
	float inv_cx2;    /* vignettes: 1/(w/2)^2 and 1/(h/2)^2 */
	float inv_cy2;
} Filter;

/* 0 at the centre, 1 at the middle of an edge, 2 in the corners. */
static float vignette_distance(const Filter *f, int x, int y)
{
	float dx = (float)x - f->w * 0.5f;
	float dy = (float)y - f->h * 0.5f;

	return dx * dx * f->inv_cx2 + dy * dy * f->inv_cy2;
}

/* Pencil family. mode 1 pencil, 2 chalk, 3 emboss, 4 comic; anything else is plain. */
static jint shade_pencil(const Filter *f, const unsigned char *yuv, int x, int y, int lum, int u,
		int v)
{
	int w = f->w, h = f->h;
	int gx = luma_at(yuv, w, h, x + 1, y) - luma_at(yuv, w, h, x - 1, y);
	int gy = luma_at(yuv, w, h, x, y + 1) - luma_at(yuv, w, h, x, y - 1);
	int edge = abs(gx) + abs(gy);
	int r, g, b;

	switch (f->a) {
	case 1: /* dark strokes on white paper */
		return pack_grey(255 - 2 * edge);
	case 2: /* light strokes on a dark board */
		return pack_grey(2 * edge);
	case 3: /* relief lit from the top left */
		return pack_grey(128 + luma_at(yuv, w, h, x + 1, y + 1) - luma_at(yuv, w, h, x - 1, y - 1));
	case 4: /* flat colours with black outlines */
		if (edge > 48)
			return pack_grey(0);
		yuv_to_rgb(lum, u, v, &r, &g, &b);
		return pack_rgb((r >> 6) * 85, (g >> 6) * 85, (b >> 6) * 85);
	default:
		yuv_to_rgb(lum, u, v, &r, &g, &b);
		return pack_rgb(r, g, b);
	}
}

/* Oil paint: in a 5x5 window, pick the most common of 8 brightness bands and paint the
 * average colour of that band. */
static jint shade_oil(const Filter *f, const unsigned char *yuv, int x, int y)
{
	int count[8], sum_y[8], sum_u[8], sum_v[8];
	int dx, dy, k, best = 0, r, g, b;

	memset(count, 0, sizeof(count));
	memset(sum_y, 0, sizeof(sum_y));
	memset(sum_u, 0, sizeof(sum_u));
	memset(sum_v, 0, sizeof(sum_v));
	for (dy = -2; dy <= 2; dy++) {
		for (dx = -2; dx <= 2; dx++) {
			int sx = x + dx, sy = y + dy, lum, u, v;

			if (sx < 0 || sy < 0 || sx >= f->w || sy >= f->h)
				continue;
			lum = yuv[sy * f->w + sx];
			chroma_at(yuv, f->w, f->h, sx, sy, &u, &v);
			k = lum >> 5;
			count[k]++;
			sum_y[k] += lum;
			sum_u[k] += u;
			sum_v[k] += v;
		}
	}
	for (k = 1; k < 8; k++) {
		if (count[k] > count[best])
			best = k;
	}
	yuv_to_rgb(sum_y[best] / count[best], sum_u[best] / count[best], sum_v[best] / count[best],
			&r, &g, &b);
	return pack_rgb(r, g, b);
}

static jint shade(const Filter *f, const unsigned char *yuv, int x, int y)
{
	int lum = yuv[y * f->w + x];
	int u, v, r, g, b, t, n;
	float k;

	chroma_at(yuv, f->w, f->h, x, y, &u, &v);

	switch (f->kind) {
	case F_MONO:
		return pack_grey(lum);

	case F_NEGATIVE:
		yuv_to_rgb(lum, u, v, &r, &g, &b);
		return pack_rgb(255 - r, 255 - g, 255 - b);

	case F_BW: /* a = threshold level: 50 puts the cut at 127 */
		return pack_grey(lum >= clamp_level(f->a) * 255 / 100 ? 255 : 0);

	case F_CUSTOM: /* a = contrast, b = saturation, c = brightness; 50 leaves each alone */
		lum = (lum - 128) * clamp_level(f->a) / 50 + 128 + (clamp_level(f->c) - 50) * 255 / 100;
		u = u * clamp_level(f->b) / 50;
		v = v * clamp_level(f->b) / 50;
		yuv_to_rgb(clamp255(lum), u, v, &r, &g, &b);
		return pack_rgb(r, g, b);

	case F_COLORUV: /* brightness of the frame, chroma of the tint */
		yuv_to_rgb(lum, f->tint_u, f->tint_v, &r, &g, &b);
		return pack_rgb(r, g, b);

	case F_COLORCROP: /* a = 0x00RRGGBB mask of the channels kept */
		yuv_to_rgb(lum, u, v, &r, &g, &b);
		return (jint)((unsigned)pack_rgb(r, g, b) & ((unsigned)f->a | OPAQUE));

	case F_PENCIL:
		return shade_pencil(f, yuv, x, y, lum, u, v);

	case F_LOMO: /* stronger contrast and colour, dark corners */
		lum = (lum - 128) * 13 / 10 + 128;
		yuv_to_rgb(clamp255(lum), u * 3 / 2, v * 3 / 2, &r, &g, &b);
		k = 1.0f - 0.35f * vignette_distance(f, x, y);
		return pack_rgb((int)(r * k), (int)(g * k), (int)(b * k));

	case F_OLDPHOTO: /* sepia, slightly faded, soft dark corners */
		yuv_to_rgb(lum, u, v, &r, &g, &b);
		t = (393 * r + 769 * g + 189 * b) / 1000;
		n = (349 * r + 686 * g + 168 * b) / 1000;
		b = (272 * r + 534 * g + 131 * b) / 1000;
		r = t;
		g = n;
		k = 0.85f * (1.0f - 0.2f * vignette_distance(f, x, y));
		return pack_rgb(20 + (int)(r * k), 20 + (int)(g * k), 20 + (int)(b * k));

	case F_XRAY: /* inverted brightness with a cold blue cast */
		t = 255 - lum;
		return pack_rgb(t * 7 / 10, t * 9 / 10, t);

	case F_THERMAL: /* brightness through a blue, cyan, yellow, red palette */
		if (lum < 64)
			return pack_rgb(0, 0, lum * 4);
		if (lum < 128)
			return pack_rgb(0, (lum - 64) * 4, 255);
		if (lum < 192)
			return pack_rgb((lum - 128) * 4, 255, 255 - (lum - 128) * 4);
		return pack_rgb(255, 255 - (lum - 192) * 4, 0);

	case F_OIL:
		return shade_oil(f, yuv, x, y);

	case F_CHICAGO: /* grainy black and white film; a = noise level, b = blink (1000 = as is) */
		t = ((lum - 128) * 12 / 10 + 128) * f->b / 1000 + grain(clamp_level(f->a) * 40 / 100);
		return pack_grey(t);

	case F_LOSANGELES: /* warm, saturated colour film */
		yuv_to_rgb(lum, u * 6 / 5, v * 6 / 5, &r, &g, &b);
		n = grain(clamp_level(f->a) * 40 / 100);
		return pack_rgb((r + 20) * f->b / 1000 + n, (g + 5) * f->b / 1000 + n,
				(b - 15) * f->b / 1000 + n);

	case F_ARIZONA: /* faded, dusty orange */
		yuv_to_rgb(lum, u / 2, v / 2, &r, &g, &b);
		n = grain(clamp_level(f->a) * 40 / 100);
		return pack_rgb((r * 9 / 10 + 30) * f->b / 1000 + n, (g * 8 / 10 + 20) * f->b / 1000 + n,
				(b * 6 / 10 + 10) * f->b / 1000 + n);

	case F_WOODSTOCK: { /* seventies print: lifted blacks, yellow-green cast; a = amount */
		int amount = clamp_level(f->a);
		int tr, tg, tb;

		yuv_to_rgb(lum, u, v, &r, &g, &b);
		tr = 40 + r * 3 / 4 + 10;
		tg = 40 + g * 3 / 4 + 15;
		tb = 40 + b * 3 / 4 - 25;
		return pack_rgb(r + (tr - r) * amount / 100, g + (tg - g) * amount / 100,
				b + (tb - b) * amount / 100);
	}

	default: /* F_NONE */
		yuv_to_rgb(lum, u, v, &r, &g, &b);
		return pack_rgb(r, g, b);
	}
}

static void run_filter(JNIEnv *env, jintArray rgb_array, jbyteArray yuv_array, int w, int h,
		int kind, int a, int b, int c)
{
	Filter f;
	jint *rgb;
	unsigned char *yuv;
	int x, y;

	if (w <= 0 || h <= 0)
		return;
	f.kind = kind;
	f.w = w;
	f.h = h;
	f.a = a;
	f.b = b;
	f.c = c;
	f.tint_u = 0;
	f.tint_v = 0;
	if (kind == F_COLORUV && c) {
		/* hue level turns the tint round the U/V plane, saturation level sets its strength */
		float angle = clamp_level(a) * (2.0f * PI_F / 100.0f);
		float strength = (float)clamp_level(b);

		f.tint_u = (int)(strength * cosf(angle));
		f.tint_v = (int)(strength * sinf(angle));
	} else if (kind == F_COLORUV) {
		f.tint_u = a;
		f.tint_v = b;
	}
	f.inv_cx2 = 4.0f / ((float)w * (float)w);
	f.inv_cy2 = 4.0f / ((float)h * (float)h);

	rgb = lock_ints(env, rgb_array);
	yuv = (unsigned char *)(*env)->GetPrimitiveArrayCritical(env, yuv_array, NULL);
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++)
			rgb[y * w + x] = shade(&f, yuv, x, y);
	}
	(*env)->ReleasePrimitiveArrayCritical(env, yuv_array, yuv, JNI_ABORT);
	unlock_ints(env, rgb_array, rgb);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterNoneYUV(JNIEnv *env, jclass cls,
		jintArray rgb, jbyteArray yuv, jint w, jint h)
{
	run_filter(env, rgb, yuv, w, h, F_NONE, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterMonoYUV(JNIEnv *env, jclass cls,
		jintArray rgb, jbyteArray yuv, jint w, jint h)
{
	run_filter(env, rgb, yuv, w, h, F_MONO, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterNegativeYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h)
{
	run_filter(env, rgb, yuv, w, h, F_NEGATIVE, 0, 0, 0);
}

/* offsetChroma: threshold level 0..100 */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterBWYUV(JNIEnv *env, jclass cls,
		jintArray rgb, jbyteArray yuv, jint w, jint h, jint threshold)
{
	run_filter(env, rgb, yuv, w, h, F_BW, threshold, 0, 0);
}

/* wUV: contrast level, hUV: saturation level, color: brightness level */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterCustomYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h, jint contrast,
		jint saturation, jint brightness)
{
	run_filter(env, rgb, yuv, w, h, F_CUSTOM, contrast, saturation, brightness);
}

/* isWUV false: wUV, hUV are the U and V offsets of a fixed tint (sepia -8,21; aqua 19,-73).
 * isWUV true: wUV is a hue level and hUV a saturation level, both 0..100. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterColorUVYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h, jint wuv, jint huv,
		jboolean is_wuv)
{
	run_filter(env, rgb, yuv, w, h, F_COLORUV, wuv, huv, is_wuv ? 1 : 0);
}

/* offsetChroma: 0x00RRGGBB mask of the channel to keep (0xff0000 red, 0xff00 green, 0xff blue) */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterColorcropYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h, jint mask)
{
	run_filter(env, rgb, yuv, w, h, F_COLORCROP, mask, 0, 0);
}

/* offsetChroma: mode 1 pencil, 2 chalk, 3 emboss, 4 comic */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterPencilYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h, jint mode)
{
	run_filter(env, rgb, yuv, w, h, F_PENCIL, mode, 0, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterLomoYUV(JNIEnv *env, jclass cls,
		jintArray rgb, jbyteArray yuv, jint w, jint h)
{
	run_filter(env, rgb, yuv, w, h, F_LOMO, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterOldPhotoYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h)
{
	run_filter(env, rgb, yuv, w, h, F_OLDPHOTO, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterXrayYUV(JNIEnv *env, jclass cls,
		jintArray rgb, jbyteArray yuv, jint w, jint h)
{
	run_filter(env, rgb, yuv, w, h, F_XRAY, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterThermalYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h)
{
	run_filter(env, rgb, yuv, w, h, F_THERMAL, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterOilYUV(JNIEnv *env, jclass cls,
		jintArray rgb, jbyteArray yuv, jint w, jint h)
{
	run_filter(env, rgb, yuv, w, h, F_OIL, 0, 0, 0);
}

/* wUV: noise (grain) level 0..100, hUV: blink, a brightness in thousandths (1000 = as is) */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterChicagoYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h, jint noise, jint blink)
{
	run_filter(env, rgb, yuv, w, h, F_CHICAGO, noise, blink, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterLosAngelesYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h, jint noise, jint blink)
{
	run_filter(env, rgb, yuv, w, h, F_LOSANGELES, noise, blink, 0);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterArizonaYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h, jint noise, jint blink)
{
	run_filter(env, rgb, yuv, w, h, F_ARIZONA, noise, blink, 0);
}

/* offsetChroma: amount level 0..100 (0 = plain colour) */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFilterWoodstockYUV(JNIEnv *env,
		jclass cls, jintArray rgb, jbyteArray yuv, jint w, jint h, jint amount)
{
	run_filter(env, rgb, yuv, w, h, F_WOODSTOCK, amount, 0, 0);
}

/* ------------------------------------------------------------------------------------------ */
/* Displacement maps: map[i] = source index - i                                               */
/* ------------------------------------------------------------------------------------------ */

/* Store the offset from (x, y) to the source point (sx, sy), rounded and kept in the frame. */
static void set_map(jint *map, int w, int h, int x, int y, float sx, float sy)
{
	int ix, iy;

	if (sx < 0.0f)
		sx = 0.0f;
	else if (sx > (float)(w - 1))
		sx = (float)(w - 1);
	if (sy < 0.0f)
		sy = 0.0f;
	else if (sy > (float)(h - 1))
		sy = (float)(h - 1);
	ix = (int)(sx + 0.5f);
	iy = (int)(sy + 0.5f);
	map[y * w + x] = (iy * w + ix) - (y * w + x);
}

/* Radius of the round effects: 20% (level 0) to 100% (level 100) of half the shorter side. */
static float effect_radius(int w, int h, int level)
{
	float r = min_int(w, h) * 0.5f * (0.2f + 0.8f * clamp_level(level) / 100.0f);

	return r < 1.0f ? 1.0f : r;
}

/* Shared body of fisheye, pinch and twirl: inside the circle, the source point is found from
 * the distance ratio t = d / radius (0 at the centre, 1 on the rim); outside, pixels stay. */
enum { LENS_FISHEYE, LENS_PINCH, LENS_TWIRL };

static void build_lens(JNIEnv *env, jintArray map_array, int w, int h, int radius_level,
		int amount_level, int kind)
{
	jint *map;
	float radius = effect_radius(w, h, radius_level);
	float amount = clamp_level(amount_level) / 100.0f;
	float cx = w * 0.5f, cy = h * 0.5f;
	int x, y;

	if (w <= 0 || h <= 0)
		return;
	map = lock_ints(env, map_array);
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			float dx = x - cx, dy = y - cy;
			float t = sqrtf(dx * dx + dy * dy) / radius;
			float s, angle, c, sn;

			if (t >= 1.0f) {
				map[y * w + x] = 0;
				continue;
			}
			switch (kind) {
			case LENS_FISHEYE: /* centre magnified: source pulled towards the centre */
				s = (1.0f - 0.9f * amount) + 0.9f * amount * t;
				set_map(map, w, h, x, y, cx + dx * s, cy + dy * s);
				break;
			case LENS_PINCH: /* centre shrunk: source pushed away from the centre */
				s = 1.0f + 0.9f * amount * (1.0f - t);
				set_map(map, w, h, x, y, cx + dx * s, cy + dy * s);
				break;
			default: /* twirl: rotate by up to one full turn (amount 100) at the centre */
				angle = 2.0f * PI_F * amount * (1.0f - t) * (1.0f - t);
				c = cosf(angle);
				sn = sinf(angle);
				set_map(map, w, h, x, y, cx + dx * c - dy * sn, cy + dx * sn + dy * c);
				break;
			}
		}
	}
	unlock_ints(env, map_array, map);
}

/* centreX: radius level, centreY: amount level (CameraPreview passes levels[0], levels[1]) */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectFirstFisheyeRGB(JNIEnv *env,
		jclass cls, jintArray map, jint w, jint h, jint radius, jint amount)
{
	build_lens(env, map, w, h, radius, amount, LENS_FISHEYE);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectFirstPinchRGB(JNIEnv *env,
		jclass cls, jintArray map, jint w, jint h, jint radius, jint amount)
{
	build_lens(env, map, w, h, radius, amount, LENS_PINCH);
}

JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectFirstTwirlRGB(JNIEnv *env,
		jclass cls, jintArray map, jint w, jint h, jint radius, jint amount)
{
	build_lens(env, map, w, h, radius, amount, LENS_TWIRL);
}

/* Light tunnel. centreX: radius level. Inside the circle pixels stay; outside, each pixel takes
 * the colour of the rim point on its ray, which draws streaks out to the edges. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectFirstTunnelRGB(JNIEnv *env,
		jclass cls, jintArray map_array, jint w, jint h, jint radius_level)
{
	jint *map;
	float radius = effect_radius(w, h, radius_level);
	float cx = w * 0.5f, cy = h * 0.5f;
	int x, y;

	if (w <= 0 || h <= 0)
		return;
	map = lock_ints(env, map_array);
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			float dx = x - cx, dy = y - cy;
			float d = sqrtf(dx * dx + dy * dy);

			if (d <= radius)
				map[y * w + x] = 0;
			else
				set_map(map, w, h, x, y, cx + dx * radius / d, cy + dy * radius / d);
		}
	}
	unlock_ints(env, map_array, map);
}

/* Glass tiles: the frame is cut into square tiles (1/16 of the width) and each tile shows its
 * own middle magnified twice. The centre pixel of each tile stays. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectFirstMosaicRGB(JNIEnv *env,
		jclass cls, jintArray map_array, jint w, jint h)
{
	jint *map;
	int tile = w / 16;
	int x, y;

	if (w <= 0 || h <= 0)
		return;
	if (tile < 2)
		tile = 2;
	map = lock_ints(env, map_array);
	for (y = 0; y < h; y++) {
		int y0 = y / tile * tile;
		int ty = y0 + min_int(tile, h - y0) / 2;
		int sy = ty + (y - ty) / 2;

		for (x = 0; x < w; x++) {
			int x0 = x / tile * tile;
			int tx = x0 + min_int(tile, w - x0) / 2;
			int sx = tx + (x - tx) / 2;

			map[y * w + x] = (sy * w + sx) - (y * w + x);
		}
	}
	unlock_ints(env, map_array, map);
}

/* Stretch along one axis. t runs -1..1 across the axis and the ends stay put.
 * Widen (centre magnified): s = t(1-a) + a t|t|. Narrow (centre squeezed): s = t(1+a) - a t|t|. */
static float stretch_coord(float pos, float half, float a, int widen)
{
	float t = (pos - half) / half;
	float at = t < 0.0f ? -t : t;
	float s = widen ? t * (1.0f - a) + a * t * at : t * (1.0f + a) - a * t * at;

	return half + s * half;
}

/* startX: orientation flag (2: display at 0/180 degrees, frame axes as they are; 1: at 90/270,
 * axes swapped). startY: mode 1 thin, 2 fat, 3 tall, 4 short. radius: amount level. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectFirstStretchRGB(JNIEnv *env,
		jclass cls, jintArray map_array, jint w, jint h, jint orientation, jint mode, jint level)
{
	jint *map;
	float a = 0.7f * clamp_level(level) / 100.0f;
	float cx = w * 0.5f, cy = h * 0.5f;
	int widen = (mode == 2 || mode == 3);          /* fat and tall magnify the middle */
	int along_x = (mode == 1 || mode == 2);        /* thin and fat act across the width */
	int x, y;

	if (w <= 0 || h <= 0)
		return;
	if (orientation == 1)
		along_x = !along_x;
	map = lock_ints(env, map_array);
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			if (mode < 1 || mode > 4)
				map[y * w + x] = 0;
			else if (along_x)
				set_map(map, w, h, x, y, stretch_coord((float)x, cx, a, widen), (float)y);
			else
				set_map(map, w, h, x, y, (float)x, stretch_coord((float)y, cy, a, widen));
		}
	}
	unlock_ints(env, map_array, map);
}

/* YUVBuf: the ARGB frame, written; inputRgbBuf: the displacement map; outputRgbBuf: the copy
 * of the frame that Image made before the call, read. frame[i] = copy[i + map[i]]. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectCustomYUV(JNIEnv *env,
		jclass cls, jintArray frame_array, jintArray map_array, jintArray copy_array, jint w,
		jint h)
{
	jint *frame, *map, *copy;
	int n = w * h, i;

	if (w <= 0 || h <= 0)
		return;
	frame = lock_ints(env, frame_array);
	map = lock_ints(env, map_array);
	copy = lock_ints(env, copy_array);
	for (i = 0; i < n; i++) {
		int src = i + map[i];

		if (src >= 0 && src < n)
			frame[i] = copy[src];
	}
	unlock_ints(env, copy_array, copy);
	unlock_ints(env, map_array, map);
	unlock_ints(env, frame_array, frame);
}

/* ------------------------------------------------------------------------------------------ */
/* Blur, glow, sharpen: a separable box blur with running sums                                */
/* ------------------------------------------------------------------------------------------ */

/* Horizontal box blur of radius r from src into dst (edges repeat the border pixel). */
static void blur_rows(const jint *src, jint *dst, int w, int h, int r)
{
	int x, y, k, div = 2 * r + 1;

	for (y = 0; y < h; y++) {
		const jint *row = src + y * w;
		int sr = 0, sg = 0, sb = 0;

		for (k = -r; k <= r; k++) {
			jint p = row[k < 0 ? 0 : (k >= w ? w - 1 : k)];

			sr += red_of(p);
			sg += green_of(p);
			sb += blue_of(p);
		}
		for (x = 0; x < w; x++) {
			jint in, out;
			int xi = x + r + 1, xo = x - r;

			dst[y * w + x] = pack_rgb(sr / div, sg / div, sb / div);
			in = row[xi >= w ? w - 1 : xi];
			out = row[xo < 0 ? 0 : xo];
			sr += red_of(in) - red_of(out);
			sg += green_of(in) - green_of(out);
			sb += blue_of(in) - blue_of(out);
		}
	}
}

enum { MIX_BLUR, MIX_GLOW, MIX_SHARPEN };

/* Screen blend of one channel: always at least as bright as either input. */
static int screen(int a, int b)
{
	return 255 - (255 - a) * (255 - b) / 255;
}

/* Vertical box blur of radius r over tmp (the row-blurred frame), then mixed into pix:
 * MIX_BLUR replaces the pixel, MIX_GLOW screens the blur over it by level %, MIX_SHARPEN adds
 * level/25 times the difference from the blur. */
static void blur_columns_mix(jint *pix, const jint *tmp, int w, int h, int r, int mix, int level)
{
	int x, y, k, div = 2 * r + 1;

	for (x = 0; x < w; x++) {
		int sr = 0, sg = 0, sb = 0;

		for (k = -r; k <= r; k++) {
			jint p = tmp[(k < 0 ? 0 : (k >= h ? h - 1 : k)) * w + x];

			sr += red_of(p);
			sg += green_of(p);
			sb += blue_of(p);
		}
		for (y = 0; y < h; y++) {
			int br = sr / div, bg = sg / div, bb = sb / div;
			jint o = pix[y * w + x], in, out;
			int or_ = red_of(o), og = green_of(o), ob = blue_of(o);
			int yi = y + r + 1, yo = y - r;

			if (mix == MIX_GLOW) {
				br = or_ + (screen(or_, br) - or_) * level / 100;
				bg = og + (screen(og, bg) - og) * level / 100;
				bb = ob + (screen(ob, bb) - ob) * level / 100;
			} else if (mix == MIX_SHARPEN) {
				br = or_ + (or_ - br) * level / 25;
				bg = og + (og - bg) * level / 25;
				bb = ob + (ob - bb) * level / 25;
			}
			pix[y * w + x] = pack_rgb(br, bg, bb);

			in = tmp[(yi >= h ? h - 1 : yi) * w + x];
			out = tmp[(yo < 0 ? 0 : yo) * w + x];
			sr += red_of(in) - red_of(out);
			sg += green_of(in) - green_of(out);
			sb += blue_of(in) - blue_of(out);
		}
	}
}

/* pix: the frame, blurred in place; scratch: w*h ints of working space. */
static void blur_effect(JNIEnv *env, jintArray pix_array, jintArray scratch_array, int w, int h,
		int r, int mix, int level)
{
	jint *pix, *scratch;

	if (w <= 0 || h <= 0 || r <= 0 || level <= 0)
		return;
	pix = lock_ints(env, pix_array);
	scratch = lock_ints(env, scratch_array);
	blur_rows(pix, scratch, w, h, r);
	blur_columns_mix(pix, scratch, w, h, r, mix, level);
	unlock_ints(env, scratch_array, scratch);
	unlock_ints(env, pix_array, pix);
}

/* radius: amount level; box radius 1 (level 1..5) up to 20 (level 100). Level 0: no change. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectBoxblurRGB(JNIEnv *env,
		jclass cls, jintArray pix, jintArray scratch, jint w, jint h, jint level)
{
	level = clamp_level(level);
	blur_effect(env, pix, scratch, w, h, (level + 4) / 5, MIX_BLUR, level);
}

/* radius: amount level; the blur widens with it (2 + level/10) and is screened over the frame
 * at level %. Level 0: no change. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectGlowRGB(JNIEnv *env, jclass cls,
		jintArray pix, jintArray scratch, jint w, jint h, jint level)
{
	level = clamp_level(level);
	blur_effect(env, pix, scratch, w, h, 2 + level / 10, MIX_GLOW, level);
}

/* sharpen: amount level; unsharp mask over a 3x3 box, gain level/25 (2 at level 50). */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectSharpRGB(JNIEnv *env,
		jclass cls, jintArray pix, jintArray scratch, jint w, jint h, jint level)
{
	level = clamp_level(level);
	blur_effect(env, pix, scratch, w, h, 1, MIX_SHARPEN, level);
}

/* ------------------------------------------------------------------------------------------ */
/* Mirror, pixelation, front camera flip, tunnel mask                                         */
/* ------------------------------------------------------------------------------------------ */

/* centerX: orientation flag (2: frame axes as they are; 1: axes swapped), centerY: mode,
 * 1 horizontal mirror (right half = left half reflected), 2 vertical mirror (bottom half = top
 * half reflected). */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectMirrorRGB(JNIEnv *env,
		jclass cls, jintArray pix_array, jint w, jint h, jint orientation, jint mode)
{
	jint *pix;
	int left_right, x, y;

	if (w <= 0 || h <= 0 || (mode != 1 && mode != 2))
		return;
	left_right = (mode == 1);
	if (orientation == 1)
		left_right = !left_right;
	pix = lock_ints(env, pix_array);
	if (left_right) {
		for (y = 0; y < h; y++) {
			jint *row = pix + y * w;

			for (x = w - w / 2; x < w; x++)
				row[x] = row[w - 1 - x];
		}
	} else {
		for (y = h - h / 2; y < h; y++)
			memcpy(pix + y * w, pix + (h - 1 - y) * w, (size_t)w * sizeof(jint));
	}
	unlock_ints(env, pix_array, pix);
}

/* Square blocks of 1/40 of the width (at least 2 pixels), each painted its average colour. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKEffectPixelationRGB(JNIEnv *env,
		jclass cls, jintArray pix_array, jint w, jint h)
{
	jint *pix;
	int block = w / 40, bx, by, x, y;

	if (w <= 0 || h <= 0)
		return;
	if (block < 2)
		block = 2;
	pix = lock_ints(env, pix_array);
	for (by = 0; by < h; by += block) {
		for (bx = 0; bx < w; bx += block) {
			int x1 = min_int(bx + block, w), y1 = min_int(by + block, h);
			int n = (x1 - bx) * (y1 - by), sr = 0, sg = 0, sb = 0;
			jint c;

			for (y = by; y < y1; y++) {
				for (x = bx; x < x1; x++) {
					jint p = pix[y * w + x];

					sr += red_of(p);
					sg += green_of(p);
					sb += blue_of(p);
				}
			}
			c = pack_rgb(sr / n, sg / n, sb / n);
			for (y = by; y < y1; y++) {
				for (x = bx; x < x1; x++)
					pix[y * w + x] = c;
			}
		}
	}
	unlock_ints(env, pix_array, pix);
}

/* Left-right flip of the whole frame, in place (front camera). */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKFrontCameraMirrorRGB(JNIEnv *env,
		jclass cls, jintArray pix_array, jint w, jint h)
{
	jint *pix;
	int x, y;

	if (w <= 0 || h <= 0)
		return;
	pix = lock_ints(env, pix_array);
	for (y = 0; y < h; y++) {
		jint *row = pix + y * w;

		for (x = 0; x < w / 2; x++) {
			jint t = row[x];

			row[x] = row[w - 1 - x];
			row[w - 1 - x] = t;
		}
	}
	unlock_ints(env, pix_array, pix);
}

/* Tunnel mask. mouth: the frame's Perlin noise value (about -1.15..1.15; kept within -1.5..1.5),
 * which makes the opening breathe: radius = 40% of the shorter side times (1 + mouth/5).
 * Inside it pixels stay; over a soft edge half that wide they fade to black; beyond, black. */
JNIEXPORT void JNICALL Java_com_ralvovex_algorithm_Image_NDKMaskTunnelRGB(JNIEnv *env, jclass cls,
		jintArray pix_array, jint w, jint h, jfloat mouth)
{
	jint *pix;
	float cx = w * 0.5f, cy = h * 0.5f, radius, edge, inner2, outer2;
	int x, y;

	if (w <= 0 || h <= 0)
		return;
	if (mouth < -1.5f)
		mouth = -1.5f;
	else if (mouth > 1.5f)
		mouth = 1.5f;
	radius = 0.4f * min_int(w, h) * (1.0f + mouth / 5.0f);
	edge = radius * 0.5f;
	inner2 = radius * radius;
	outer2 = (radius + edge) * (radius + edge);

	pix = lock_ints(env, pix_array);
	for (y = 0; y < h; y++) {
		for (x = 0; x < w; x++) {
			float dx = x - cx, dy = y - cy, d2 = dx * dx + dy * dy;
			jint p = pix[y * w + x];
			int k;

			if (d2 <= inner2)
				continue;
			if (d2 >= outer2) {
				pix[y * w + x] = (jint)OPAQUE;
				continue;
			}
			/* k: 256 on the inner rim down to 0 on the outer rim */
			k = (int)(256.0f * (radius + edge - sqrtf(d2)) / edge);
			if (k < 0)
				k = 0;
			else if (k > 256)
				k = 256;
			pix[y * w + x] = pack_rgb(red_of(p) * k >> 8, green_of(p) * k >> 8, blue_of(p) * k >> 8);
		}
	}
	unlock_ints(env, pix_array, pix);
}
