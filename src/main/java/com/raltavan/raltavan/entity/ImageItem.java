package com.raltavan.raltavan.entity;

import java.io.Serializable;

/** A picture of the phone's album. */
public class ImageItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String thumbnailPath;
	public String imagePath;
	public boolean isSelected = false;
}
