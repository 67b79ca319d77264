/*
 * Builds a cached list of image folders from MediaStore. init must supply a Context before the
 * first getImagesBucketList call. That call runs build once and reuses the result until refresh is
 * true. build first maps image ids to thumbnail paths, then walks the images newest first and
 * groups them by bucket id.
 */
package com.raltavan.raltavan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.raltavan.raltavan.entity.ImageBucket;
import com.raltavan.raltavan.entity.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册: the phone's images from MediaStore, grouped by folder (bucket).
 */
public class AlbumHelper {

    /**
     * One shared instance, so every caller shares the same cache.
     */
    private static final AlbumHelper INSTANCE = new AlbumHelper();

    private ContentResolver cr;
    private List<ImageBucket> buckets;

    public static AlbumHelper getHelper() {
        return INSTANCE;
    }

    /**
     * Only the ContentResolver is kept, not the Context.
     */
    public void init(Context context) {
        cr = context.getContentResolver();
    }

    /**
     * Built on the first call and when refresh is true; otherwise the list built before is returned.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || buckets == null) {
            buckets = build();
        }
        return buckets;
    }

    private List<ImageBucket> build() {
        // Keyed by image id as text. Images without a thumbnail row get a null thumbnailPath.
        HashMap<String, String> thumbs = new HashMap<String, String>();
        Cursor cur = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA }, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                // If several thumbnail rows share an image id, the last one read wins.
                thumbs.put(cur.getString(0), cur.getString(1));
            }
            cur.close();
        }

        // Keeps folders in first-seen order. Since rows come newest first, the folder holding the
        // newest image comes first.
        LinkedHashMap<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
        cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cur != null) {
            while (cur.moveToNext()) {
                ImageBucket bucket = map.get(cur.getString(1));
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cur.getString(2);
                    bucket.imageList = new ArrayList<ImageItem>();
                    map.put(cur.getString(1), bucket);
                }
                ImageItem item = new ImageItem();
                item.imagePath = cur.getString(3);
                item.thumbnailPath = thumbs.get(cur.getString(0));
                bucket.imageList.add(item);
                // count grows by one for each image added to the folder.
                bucket.count++;
            }
            cur.close();
        }
        // Returns a new list of the folders.
        return new ArrayList<ImageBucket>(map.values());
    }
}
