/*
 * Turns the feedback form into a help-desk ticket through the callback. onActivityResult copies
 * each picked image to the cache and keeps it in images, with a thumbnail that removes it again
 * when tapped. submit disables the button, shows loading and starts upload, which calls itself
 * once per image. The count of tokens gathered so far is the index of the next file, and when it
 * reaches the file count, create sends the ticket. Every error goes through fail, which restores
 * the form on the main thread.
 */
package com.altatro.ting.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altatro.ting.R;
import com.cyvelix.internet.HttpRequestCallBack;
import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the feedback form to the help desk as a new ticket: the picked images are uploaded one
 * by one, then the ticket is created with their tokens.
 */
public class Kf5FeedbackHelper {
    /**
     * Caps the attachments per ticket; pickImage asks the picker only for the slots still free,
     * e.g. 6 minus 2 kept gives 4.
     */
    private static final int MAX_IMAGES = 6;
    private final Kf5FeedbackCallback callback;
    private final List<File> images = new ArrayList<File>();

    public Kf5FeedbackHelper(Kf5FeedbackCallback callback) {
        this.callback = callback;
    }

    public void pickImage() {
        Utils.choiceImage(callback.getContext(), MAX_IMAGES - images.size());
    }

    /** A picked image shows as a thumbnail; tapping the thumbnail takes it off again. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or an empty result leaves the form unchanged.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) return;
        Context context = callback.getContext();
        // The image is copied to the cache; a null copy means it could not be read, so only a
        // toast tells of it.
        final File file = Utils.copyToCache(context, data.getData());
        if (file == null) {
            callback.showToast(context.getString(R.string.suggest_image_error));
            return;
        }
        images.add(file);
        ImageView view = preview(context, file, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file captured by this listener is removed, so taking a thumbnail off drops
                // its own file from the list sent on submit.
                images.remove(file);
                callback.removeImage(v);
            }
        });
        callback.addImage(view, view.getLayoutParams());
    }

    /** A picked picture's thumbnail, sized for a row of attachments; a tap runs onTap. */
    public static ImageView preview(Context context, File file, View.OnClickListener onTap) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        view.setOnClickListener(onTap);
        int size = context.getResources().getDimensionPixelSize(R.dimen.suggest_image_size);
        view.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return view;
    }

    public void submit(boolean listenMode, String text) {
        callback.setSubmitEnabled(false);
        callback.showLoading(callback.getContext().getString(R.string.suggest_submitting));
        // A copy of images is uploaded, so thumbnails removed while the upload runs do not shift
        // the index of the next file.
        upload(new ArrayList<File>(images), new JSONArray(), listenMode, text);
    }

    private void upload(final List<File> files, final JSONArray tokens, final boolean listenMode, final String text) {
        // The tokens gathered so far count the files done; equal counts (zero and zero with no
        // images) mean every file is uploaded. For three images the calls upload files 0, 1 and 2,
        // then create.
        if (tokens.length() == files.size()) {
            create(tokens, listenMode, text);
            return;
        }
        Context context = callback.getContext();
        HttpRequestManager.getInstance(context).sendUploadAttachmentRequest(context, files.get(tokens.length()), new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply carrying an error key is a failure even though the request
                    // succeeded; its message is shown.
                    if (object.has("error")) {
                        fail(KFSDKEntityBuilder.safeGet(object, "message"));
                        return;
                    }
                    // Adding the token advances the index, so the recursive call uploads the
                    // following file.
                    tokens.put(object.getJSONObject("attachment").getString("token"));
                    upload(files, tokens, listenMode, text);
                } catch (JSONException e) {
                    fail(e.getMessage());
                }
            }

            @Override
            public void onFailure(String result) {
                fail(result);
            }
        });
    }

    private void create(JSONArray tokens, boolean listenMode, String text) {
        Context context = callback.getContext();
        Map<String, String> params = new HashMap<String, String>();
        // The title starts with the form's kind: the listen-request form or the feedback form.
        String kind = context.getString(listenMode ? R.string.tool_I_want_listen : R.string.suggest_activity_title);
        // Long text is cut for the title: a 30-character text keeps its first 20 characters plus
        // "...", while 20 or fewer stay whole; the content keeps the full text.
        params.put("title", kind + ": " + (text.length() > 20 ? text.substring(0, 20) + "..." : text));
        params.put("content", text);
        // uploads is sent only when images were attached, as the JSON array of their tokens.
        if (tokens.length() > 0) params.put("uploads", tokens.toString());
        HttpRequestManager.getInstance(context).sendCreateTicketRequest(context, params, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.has("error")) {
                        fail(KFSDKEntityBuilder.safeGet(object, "message"));
                        return;
                    }
                } catch (JSONException e) {
                    fail(e.getMessage());
                    return;
                }
                // The reply arrives in the request callback, so the form is updated through
                // runOnMainThread.
                callback.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing images keeps the sent pictures out of the next submit.
                        images.clear();
                        // Emptied so the form's onPause does not keep the sent text as a draft.
                        callback.getSuggestionEditText().setText("");
                        callback.showToast(callback.getContext().getString(R.string.suggest_submit_ok));
                        callback.onSubmitted();
                    }
                });
            }

            @Override
            public void onFailure(String result) {
                fail(result);
            }
        });
    }

    /**
     * Each failure path ends here: loading hides and submit is enabled again so the user can
     * retry, and the message follows the failure text.
     */
    private void fail(final String message) {
        callback.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.hideLoading();
                callback.setSubmitEnabled(true);
                callback.showToast(callback.getContext().getString(R.string.suggest_submit_failed) + message);
            }
        });
    }
}
