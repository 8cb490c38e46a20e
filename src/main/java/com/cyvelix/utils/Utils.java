package com.cyvelix.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

/** Toasts, the soft keyboard and the picture pickers of the SDK screens. */
public class Utils {
    /** Request codes of the gallery and camera pickers, answered in the host's onActivityResult. */
    public static final int REQUEST_CHOICE_IMAGE = 100;
    public static final int REQUEST_CAPTURE_PICTURE = 200;

    public static void showMessageToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** Tells the developer which view a layout lacks. */
    public static void showIDToast(Context context, String layoutName, String idName, String viewType) {
        showMessageToast(context, "名为：" + layoutName + "的布局文件中缺少id为" + idName + "的" + viewType + "!");
    }

    public static void hideSoftInput(Context context, View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens the gallery; maxCount images may still be added (1 at a time). */
    public static void choiceImage(Context context, int maxCount) {
        if (maxCount <= 0) {
            showToast(context, "最多只能添加6个附件");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_CHOICE_IMAGE);
    }

    public static void capturePicture(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        ((Activity) context).startActivityForResult(intent, REQUEST_CAPTURE_PICTURE);
    }

    /** Copies a picked picture into the cache directory, for uploading; null when it cannot be read. */
    public static File copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "kf5_" + System.currentTimeMillis() + ".jpg");
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } finally {
                in.close();
                out.close();
            }
            return file;
        } catch (IOException | NullPointerException e) {
            return null;
        }
    }

    // The chat
    private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    /** A file type (extension) that shows as a picture. */
    public static boolean isImage(String type) {
        return type != null && IMAGE_TYPES.contains(type.toLowerCase());
    }

    public static boolean isAMR(String type) {
        return "amr".equalsIgnoreCase(type);
    }

    /** The robot's answer comes as HTML; the chat shows its text. */
    public static String dealAIMessage(String answer) {
        return Html.fromHtml(answer).toString().trim();
    }

    public static void copyText(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
