package com.ralvovex.effects;

/**
 * Base data for one effect. Each option gets its own level, and every level starts at 50.
 */
public class EffectBase {

	public int	effectId, group, flags;
	public int frameCount;
	public String title;
	public int[] levels;
	public String[] options;
	
	public EffectBase(int id, int group, String title, int flags, String[] options) {
		this.effectId = id;
		this.group = group;
		this.title = title;
		this.flags = flags;
		// With null options, frameCount is 0 and both levels and options stay null.
		if(options!=null) {
			frameCount = options.length;
			this.options = options;
			levels = new int[frameCount];
			for(int i=0;i<frameCount;i++) levels[i] = 50;
		} else frameCount = 0;
	
	}
	
	
	
}
