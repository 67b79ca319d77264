package com.raltavan.raltavan.entity;

import java.util.List;

/** An album folder of the phone. */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
