/*
 * Lets the customer sign with a finger on a drawing view, then renders the strokes onto a white
 * bitmap, writes it as a PNG in the app's cache path and returns the file. SignView keeps all
 * strokes in one Path along with its paint. onRightClick draws that same path and paint again at
 * the view's size, so the saved image matches what was on screen.
 */
package com.raltavan.raltavan.activity.cashier;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 顾客签字: the signature is saved as a PNG and returned (RESULT_OK) as the File under "file".
 */
public class AcConfirmSigner extends BaseAc {

	private SignView signView;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_confirm_signer);
		setTitle("顾客签字");
		setLeftText("取消");
		setRightText("确定");
		signView = new SignView(this);
		((ViewGroup) findViewById(R.id.sign_area)).addView(signView);
		aq.id(R.id.btn_clear).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signView.clear();
			}
		});
	}

	@Override
	public void onRightClick() {
		// An empty path means no stroke since the screen opened or since the last clear, so
		// nothing is saved.
		if (signView.path.isEmpty()) {
			UIUtils.showToast(this, "请顾客签字");
			return;
		}
		// The bitmap has the view's size and the path is in view coordinates, so the strokes land
		// in the same places.
		Bitmap bitmap = Bitmap.createBitmap(signView.getWidth(), signView.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// A fresh ARGB_8888 bitmap is transparent; filling it white gives the black strokes a
		// solid background in the PNG.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(signView.path, signView.paint);
		// The millisecond timestamp gives each signature file a distinct name.
		File file = new File(Local.getCachePath(), "sign_" + System.currentTimeMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			UIUtils.showToast(this, "签字保存失败");
			return;
		} finally {
			// The bitmap is released whether or not writing succeeded; the file on disk is what
			// the caller receives.
			bitmap.recycle();
		}
		Intent data = new Intent();
		data.putExtra("file", file);
		setResult(RESULT_OK, data);
		onBackPressed();
	}

	/** 手写板 */
	static class SignView extends View {
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		SignView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Local.dip2px(3));
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
		}

		void clear() {
			path.reset();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each touch-down starts a new stroke in the same path, so several strokes build
				// one signature.
				path.moveTo(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(event.getX(), event.getY());
				break;
			default:
				// Other actions, such as lifting the finger, add nothing and skip the redraw;
				// returning true on touch-down is what keeps move events coming to this view.
				return true;
			}
			invalidate();
			return true;
		}
	}
}
