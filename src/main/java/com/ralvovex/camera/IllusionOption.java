package com.ralvovex.camera;

import android.graphics.Point;

import java.text.DecimalFormat;
import java.util.Vector;

public final class IllusionOption {
	
	public int flashMode; 
  public int maxZoom;


	public boolean mirror;
	
  public Vector<Point> previewSizes;
  
  public int previewIndex;
  
  public boolean torchSupported; 
  public boolean flashOnSupported;
  public boolean hasFlash;
  public boolean hardwareFlash;
  public boolean flashAutoSupported;
  
  public int defaultPreviewIndex;
  
  public boolean zoomSupported;
  public String[] zoomLabels; 

  public int zoomIndex; 

  
  public int pictureIndex;
  public Vector pictureSizes;
  
/**
 * Returns the size at previewIndex in previewSizes. Any exception (previewSizes null, previewIndex
 * out of range, an element that is not a Point) gives a new (0, 0) point instead.
 */
public final Point getPreviewSize() {
	Point p;
	try {
		p = this.previewSizes.elementAt(this.previewIndex);
	}
	catch (Exception e) {
		p = new Point(0, 0);
	}
	
	return p;
	
}

/**
 * Same fallback as getPreviewSize, but reads pictureSizes at pictureIndex.
 */
public final Point getPictureSize() {
	Point p;
	try {
		p = (Point) this.pictureSizes.elementAt(this.pictureIndex);
	}
	catch (Exception e) {
		p = new Point(0, 0);
	}
	return p;
	
}


/**
 * With zoomSupported, returns zoomLabels[zoomIndex]. Otherwise it is always "1x", because "###.##"
 * formats 1.0 as "1".
 */
public final String getZoomLabel() {
  if (this.zoomSupported) {
    return this.zoomLabels[this.zoomIndex];
  }
	DecimalFormat df = new DecimalFormat("###.##");
	String zoom = df.format(1.0);
	String label = zoom + "x";
	return label;
	}

}
