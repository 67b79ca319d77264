/*
 * Static helpers for the activities: restart detection after the process was reclaimed, a version
 * check against the server through LoginDao, string and selection-list building, pinyin ordering,
 * date arithmetic, size text for files and folders, and the camera, gallery and cropper intents.
 * The camera, gallery and crop helpers cast aq's context to Activity and start an activity for
 * result, so the answer arrives in that activity's onActivityResult under the given request code.
 * cutImage also stores its output file in the static GetImg.file_cut.
 */
package com.raltavan.raltavan.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.raltavan.raltavan.activity.AcWelcome;
import com.raltavan.raltavan.activity.record.AcAllNurseImg;
import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseApp;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.LoginDao;
import com.raltavan.raltavan.entity.SelObject;
import com.raltavan.raltavan.model.UpdateInfo;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWPrompt;

import org.json.JSONArray;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Tools {

    /** 本进程里已有界面正常启动过 */
    private static boolean started;

    /**
     * 是不是被回收: saved state (BaseAc puts "IsStop") in a process where no screen has started yet means
     * the process was reclaimed; the app then starts again from the welcome screen.
     */
    public static boolean isRestart(BaseAc ac, Bundle savedInstanceState) {
        // The first call in a process sets started, so every later screen gets false even when it
        // carries saved state; only a first screen whose state holds IsStop 1 takes the restart
        // path.
        if (started || savedInstanceState == null || savedInstanceState.getInt("IsStop") != 1) {
            started = true;
            return false;
        }
        Intent intent = new Intent(ac, AcWelcome.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so the welcome screen becomes
        // the only one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ac.startActivity(intent);
        // started stays false on this path, so the next call in the process is again treated as
        // the first.
        ac.finish();
        return true;
    }

    public static PackageInfo getVersion() {
        try {
            return BaseApp.getContext().getPackageManager().getPackageInfo(BaseApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 检查更新. The listener gets a null event when the server's version is not newer than this app's
     * versionCode; otherwise the update is offered and the listener gets the event.
     */
    public static void checkUpdate(AQ aq, OnEventListener<Object> listener) {
        checkVersion(aq, listener, true, false);
    }

    /**
     * @param prompt offer a newer version in a dialog
     * @param toastLatest toast "当前版本已是最新" when there is none
     */
    public static void checkVersion(final AQ aq, final OnEventListener<Object> listener, final boolean prompt,
            final boolean toastLatest) {
        LoginDao.getInstance().getUpdateInfo(aq, new OnEventListener<Object>() {
            @Override
            public void onEvent(View v, EventAction<Object> e) {
                final UpdateInfo info = (UpdateInfo) e.obj;
                // A null info or a null version counts as no update; with versionCode 12, a server
                // version of 12 gives the "latest" path and 13 offers the update.
                if (info == null || info.getVersion() == null || info.getVersion() <= getVersion().versionCode) {
                    if (toastLatest) UIUtils.showToast(aq.getContext(), "当前版本已是最新");
                    // In the no-update case the event passed on is null, so a listener must check
                    // it before reading obj.
                    if (listener != null) listener.onEvent(v, null);
                    return;
                }
                if (prompt) {
                    // The dialog's click opens info's url with ACTION_VIEW.
                    new PWPrompt(aq.getContext(), "发现新版本", info.getDescription()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            aq.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getUrl())));
                        }
                    }).show();
                }
                // The listener hears of the update even when prompt is false, so a caller can
                // handle it alone.
                if (listener != null) listener.onEvent(v, e);
            }
        });
    }

    /** JSON array of strings; anything else gives an empty list. */
    public static List<String> getListFromJson(String json) {
        List<String> list = new ArrayList<String>();
        // Any exception ends the loop and is swallowed; entries read before it stay in the list.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
        }
        return list;
    }

    public static List<SelObject> getSelObjectList(String[] labels) {
        return getSelObjectList(labels, 0);
    }

    /** The item ids count up from firstId in array order. */
    public static List<SelObject> getSelObjectList(String[] labels, int firstId) {
        List<SelObject> list = new ArrayList<SelObject>();
        for (int i = 0; i < labels.length; i++) {
            // Labels {"A", "B"} with firstId 1 give ids 1 and 2.
            list.add(new SelObject(firstId + i, labels[i]));
        }
        return list;
    }

    /** 100 is no discount; 85 gives "8.5折". */
    public static String getDiscountName(double discount) {
        // "0.#" keeps at most one decimal, so 85 gives "8.5折" and 80 gives "8折".
        return discount == 100 ? "无折扣" : new DecimalFormat("0.#").format(discount / 10) + "折";
    }

    public static String getDiscountName(Integer discount) {
        // A null discount counts as 100, so it shows as no discount.
        return getDiscountName(discount == null ? 100 : discount.doubleValue());
    }

    private static String pinyin(String s) {
        // A null name becomes "", which has no first letter and so sorts with the names that start
        // without one.
        return s == null ? "" : CharacterParser.getInstance().getSelling(s).toUpperCase();
    }

    public static String getFirstPinyinChar(String name) {
        String p = pinyin(name);
        return p.length() > 0 ? p.substring(0, 1) : "";
    }

    /** 按拼音排序, names not starting with a letter last. */
    public static int pinyinSort(String s1, String s2) {
        String p1 = pinyin(s1), p2 = pinyin(s2);
        // Only the first character decides the group: pinyin starting with A to Z sorts before
        // anything else, such as digits or symbols.
        boolean l1 = p1.matches("[A-Z].*"), l2 = p2.matches("[A-Z].*");
        if (l1 != l2) {
            return l1 ? -1 : 1;
        }
        // Inside a group plain String order applies, so names with the same first letter are
        // ordered by the following characters.
        return p1.compareTo(p2);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar.add carries into larger fields and clamps the day, so one month after January
        // 31 is the last day of February.
        c.add(field, amount);
        return c.getTime();
    }

    public static Date addDay(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonth(Date date, int months) {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    /** Index of the date's point in a chart: its month (0-11) for selType 2 (a year), else its day (0-30). */
    public static int getCurrMonthOrDay(Date date, int selType) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // DAY_OF_MONTH is 1-based, hence the -1; MONTH is already 0-based.
        return selType == 2 ? c.get(Calendar.MONTH) : c.get(Calendar.DAY_OF_MONTH) - 1;
    }

    private static long getSize(File f) {
        // Folders add up recursively; a path that does not exist is neither a file nor listable,
        // so it counts as 0.
        if (f.isFile()) return f.length();
        long size = 0;
        File[] files = f.listFiles();
        if (files != null) {
            for (File c : files) size += getSize(c);
        }
        return size;
    }

    /** 文件或文件夹大小, e.g. "1.50MB". */
    public static String getAutoFileOrFilesSize(String path) {
        long size = getSize(new File(path));
        DecimalFormat df = new DecimalFormat("0.00");
        // Units step by 1024: 1536 bytes give "1.50KB", and 1572864 give "1.50MB".
        if (size < 1024) return size + "B";
        if (size < 1024 * 1024) return df.format(size / 1024.0) + "KB";
        // 1024 * 1024 * 1024 still fits in an int, so this bound is computed exactly.
        if (size < 1024 * 1024 * 1024) return df.format(size / 1048576.0) + "MB";
        return df.format(size / 1073741824.0) + "GB";
    }

    /** 照片目录 */
    public static String createFolderName() {
        return Local.getCameraPath();
    }

    public static String getPhotoFileName() {
        // The quoted IMG is literal text; the name carries the time only to the second, so two
        // calls within one second give the same name.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    /** 拍照 into file; the result comes back under requestCode. */
    public static void takePhoto(File file, AQ aq, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT has the camera write the full picture to file instead of returning a
        // thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        ((Activity) aq.getContext()).startActivityForResult(intent, requestCode);
    }

    /** 相册选一张: the result carries its path in the "path" extra. */
    public static void selectImage(AQ aq, int requestCode) {
        Bundle bundle = new Bundle();
        // The picker opens in single-select mode with an empty list of preselected images.
        bundle.putInt("type", AcAllNurseImg.SINGLE_SELECT_IMG);
        bundle.putStringArrayList("images", new ArrayList<String>());
        GoPageUtil.goPage((Activity) aq.getContext(), AcAllNurseImg.class, bundle, requestCode);
    }

    public static void selectImage(File file, AQ aq, int requestCode) {
        selectImage(aq, requestCode);
    }

    /**
     * 裁剪 file into a new GetImg.file_cut with the system cropper; type 0 crops a square (avatar), other
     * types crop freely.
     */
    public static void cutImage(File file, AQ aq, int requestCode, int type) {
        // Each crop gets a fresh time-stamped file in the camera folder, replacing whatever
        // GetImg.file_cut held before.
        GetImg.file_cut = new File(createFolderName(), "cut_" + getPhotoFileName());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        intent.putExtra("crop", "true");
        if (type == 0) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            // Type 0 asks for a 1:1 box scaled to 300 by 300 pixels; other types set no aspect or
            // size.
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
        }
        // With return-data false and EXTRA_OUTPUT set, the cropper writes to file_cut instead of
        // putting the bitmap in the result.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(GetImg.file_cut));
        ((Activity) aq.getContext()).startActivityForResult(intent, requestCode);
    }
}
