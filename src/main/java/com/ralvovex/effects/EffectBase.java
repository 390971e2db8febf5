package com.ralvovex.effects;

/**
 * Base data for one effect. Each option gets its own level, and every level starts at 50.
 */
public class EffectBase {

	public int	category, group, thumbRes;
	public int levelCount;
	public String title;
	public int[] levels;
	public String[] options;
	
	public EffectBase(int category, int group, String title, int thumbRes, String[] options) {
		this.category = category;
		this.group = group;
		this.title = title;
		this.thumbRes = thumbRes;
		// With null options, levelCount is 0 and both levels and options stay null.
		if(options!=null) {
			levelCount = options.length;
			this.options = options;
			levels = new int[levelCount];
			for(int i=0;i<levelCount;i++) levels[i] = 50;
		} else levelCount = 0;
	
	}
	
	
	
}
