package com.ralvovex.camera;

import java.util.Vector;

public final class IllusionList {
	public Vector<IllusionOption> cameras = new Vector<IllusionOption>();
	
	public int count;
	
	
	public boolean openFailed;
	
	// Selected camera index:
	public int selectedIndex;
	
	// Selected camera:	
	public final IllusionOption getSelectedCamera() {
		// Throws if selectedIndex is outside cameras. There is no fallback here.
		return cameras.elementAt(selectedIndex);
	}
	

}
