package com.ralvovex.camera;

import android.graphics.Point;

import java.text.DecimalFormat;
import java.util.Vector;

public final class IllusionOption {
	
	public int mode; 
  public int level;


	public boolean enabled;
	
  public Vector<Point> points;
  
  public int index;
  
  public boolean mirrored; 
  public boolean inverted;
  public boolean flipped;
  public boolean animated;
  public boolean locked;
  
  public int pointIndex;
  
  public boolean hasLabels;
  public String[] labels; 

  public int labelIndex; 

  
  public int secondaryIndex;
  public Vector secondaryPoints;
  
/**
 * Returns the point at index in points. Any exception (points null, index out of range, an element
 * that is not a Point) gives a new (0, 0) point instead.
 */
public final Point getPrimaryPoint() {
	Point p;
	try {
		p = (Point) this.points.elementAt(this.index);
	}
	catch (Exception e) {
		p = new Point(0, 0);
	}
	
	return p;
	
}

/**
 * Same fallback as getPrimaryPoint, but reads secondaryPoints at secondaryIndex.
 */
public final Point getSecondaryPoint() {
	Point p;
	try {
		p = (Point) this.secondaryPoints.elementAt(this.secondaryIndex);
	}
	catch (Exception e) {
		p = new Point(0, 0);
	}
	return p;
	
}


/**
 * With hasLabels, returns labels[labelIndex]. Otherwise it is always "1x", because "###.##"
 * formats 1.0 as "1".
 */
public final String getZoomLabel() {
  if (this.hasLabels) {
    return this.labels[this.labelIndex];
  }
	DecimalFormat df = new DecimalFormat("###.##");
	String zoom = df.format(1.0);
	String label = zoom + "x";
	return label;
	}

}
