package com.ralvovex.camera;

import java.util.Vector;

public final class IllusionList {
	public Vector<IllusionOption> illusions = new Vector<IllusionOption>();
	
	public int count;
	
	
	public boolean active;
	
	// Selected illusion index:
	public int selectedIndex;
	
	// Selected illusion:	
	public final IllusionOption getSelectedIllusion() {
		// Throws if selectedIndex is outside illusions or the element is not an IllusionOption.
		// There is no fallback here.
		IllusionOption illusionOption = (IllusionOption) illusions.elementAt(selectedIndex);
		return illusionOption; 
	}
	

}
