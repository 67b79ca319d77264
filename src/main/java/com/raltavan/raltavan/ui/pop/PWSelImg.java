package com.raltavan.raltavan.ui.pop;

import android.content.Context;

/**
 * Asks where a picture comes from: button0 is the camera, button1 the album.
 */
public class PWSelImg extends PWMenu
{
	public PWSelImg(Context context)
	{
		super(context, "拍照", "从相册选择");
	}
}
