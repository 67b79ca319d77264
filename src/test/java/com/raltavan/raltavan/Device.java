package com.raltavan.raltavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.raltavan.raltavan.util.AlbumHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Stand-ins for the phone under Robolectric: album, media scanner, contacts, camera, place and a QR picture. */
public class Device {

	/** The phone's album (MediaStore image rows as a test puts them there) and media scanner (files stay where they are). */
	public static class Album extends ContentProvider {
		private final List<ContentValues> rows = new ArrayList<ContentValues>();

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			for (ContentValues r : uri.getPath().contains("thumbnails") ? new ArrayList<ContentValues>() : rows) {
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++) row[i] = r.get(cols[i]);
				c.addRow(row);
			}
			return c;
		}

		public Uri insert(Uri uri, ContentValues v) {
			v.put(MediaStore.Images.Media._ID, rows.size() + 1);
			rows.add(v);
			return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public String getType(Uri uri) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The phone's contacts: the rows given (id, name, number, sort key). */
	public static class Contacts extends Album {
		static Object[][] rows;

		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			for (Object[] row : rows) c.addRow(row);
			return c;
		}
	}

	/** The phone's album (and media scanner) holding the photos, in one folder "相机胶卷", read afresh as on a new start. */
	public static void album(File... photos) {
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		for (File f : photos) {
			ContentValues v = new ContentValues();
			v.put(MediaStore.Images.Media.DATA, f.getPath());
			v.put(MediaStore.Images.Media.BUCKET_ID, "1");
			v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "相机胶卷");
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		}
		AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
		AlbumHelper.getHelper().getImagesBucketList(true);
	}

	/** The phone's contacts holding the rows. */
	public static void contacts(Object[][] rows) {
		Contacts.rows = rows;
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	/** A JPEG picture of one colour written to the file. */
	public static File photo(File f, int color) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return f;
	}

	/** A red photo in the phone's dcim folder. */
	public static File photo(String name) throws Exception {
		return photo(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dcim/" + name), Color.RED);
	}

	/** Answers the camera or cropper the app asked for last: a picture written where it said, then OK. */
	public static void camera(AppDriver app) throws Exception {
		app.until("a picture asked for", () -> !app.outside.isEmpty());
		Intent i = app.outside.remove(app.outside.size() - 1);
		photo(new File(((Uri) i.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
		shadowOf(app.top()).receiveResult(i, Activity.RESULT_OK, new Intent());
		app.settle();
	}

	/** A picture of a QR code holding the text. */
	public static Bitmap qr(String text) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		return b;
	}

	/** The place the phone's GPS last knew. */
	public static void place(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}
}
