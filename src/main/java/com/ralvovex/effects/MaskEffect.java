/*
 * Adds a mask resource, corners, variant, image path and render mode to EffectBase. One
 * constructor takes a mask and no options; the other uses mask_negative, variant 1 and the given
 * options, giving one level per option.
 */
package com.ralvovex.effects;

import com.ralvovex.videocamillusionpro.R;

/**
 * Effect whose frames are built from a mask drawable. Every subclass passes category 2 to
 * EffectBase.
 */
public class MaskEffect extends EffectBase {

	/**
	 * Values of renderMode; constructors start at MODE_DEFAULT, and the effect classes here change
	 * it afterwards.
	 */
	public static int MODE_DEFAULT = 0, MODE_OVERLAY = 1, MODE_TUNNEL = 2;
	
	public int variant;
	public int maskRes, renderMode;
	public float[] corners;
	public String imagePath;
	
	public MaskEffect(int group, String title, int maskRes, int thumbRes, float[] corners, int variant) {
		super(2, group, title, thumbRes, null);
		this.maskRes = maskRes;
		this.corners = corners;
		this.variant = variant;
		this.renderMode = MODE_DEFAULT;
	}
	
	public MaskEffect(int group, String title, int thumbRes, float[] corners, String[] options) {
		super(2, group, title, thumbRes, options);
		this.maskRes = R.drawable.mask_negative;
		this.corners = corners;
		this.variant = 1;
		this.renderMode = MODE_DEFAULT;
	}	
}
