/*
 * Manages a signed-in user's profile actions for a subclass that supplies the layout and,
 * optionally, a web view, an avatar view and a nickname view. A head-icon menu leads to one of
 * four flows. Camera capture or gallery pick writes into a temporary avatar file, then a crop
 * request runs, then a background upload renames the file into the avatar path and refreshes the
 * views. The nickname flow runs its update on a background thread, and sign-out passes through a
 * dialog that clears or keeps local data before logging out. All flows share the one progress
 * dialog and the updateThread field, which onDestroy dismisses and interrupts.
 */
package com.altatro.ting.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.altatro.common.callback.RequestCallback;
import com.altatro.common.callback.ResultCallback;
import com.altatro.common.callback.StatusCallback;
import com.altatro.dict.util.JniApi;
import com.altatro.ting.R;
import com.altatro.ting.core.AppConfig;
import com.altatro.ting.core.BackgroundTasks;
import com.altatro.ting.data.LocalDataStore;
import com.altatro.ting.io.task.UserInfoTask;
import com.altatro.ting.service.OfflineCacheService;
import com.altatro.ting.ui.view.CircularImageView;
import com.altatro.ting.ui.view.ExProgressWebView;
import com.altatro.ting.util.AccountUtils;
import com.altatro.ting.util.Analytics;
import com.altatro.ting.util.Navigator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

/**
 * Subclasses implement initLayout and may assign webView, imageViewHead and editTextNickname. The
 * upload and nickname flows check each of these for null before use, so a subclass may leave any
 * of them unset for those flows.
 */
public abstract class UserInfoBaseFragment extends BaseFragment {
    /**
     * The three request codes are distinct so onActivityResult can tell whether a result came back
     * from the picker, the camera or the crop screen.
     */
    private final static int REQUEST_PICK_PHOTO = 1;
    private final static int REQUEST_TAKE_PHOTO = 2;
    private final static int REQUEST_CROP_PHOTO = 3;
    /**
     * The single spinner shared by every flow. showProgress replaces it, and dismissProgress hides
     * it but keeps the reference.
     */
    private ProgressDialog dialog;
    /**
     * Holds only the most recently started upload or nickname thread. Starting another overwrites
     * the reference, so onDestroy can interrupt only the latest one.
     */
    private Thread updateThread;
    protected ExProgressWebView webView;
    protected CircularImageView imageViewHead;
    protected TextView editTextNickname;

    abstract void initLayout();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The spinner is dismissed before the fragment goes away so it does not stay on screen.
        // The interrupt only sets the thread's flag, since the run methods never check it, so the
        // thread's UI posting relies on the getActivity checks instead.
        dismissProgress();
        if (updateThread != null) {
            updateThread.interrupt();
        }
    }

    /**
     * 加载用户各种信息
     */
    private void loadUserInfo() {
        // Runs a UserInfoTask on the shared BackgroundTasks executor. As written, neither callback
        // changes any state in this class.
        UserInfoTask task = new UserInfoTask(getActivity(), new RequestCallback<String>() {
            @Override
            public void onSuccess(String userinfo) {
                if (TextUtils.isEmpty(userinfo)) {
                }
            }

            @Override
            public void onFailure(Request request, IOException error) {
            }
        });
        BackgroundTasks.getInstance().execute(task);
    }

    protected void showChangeHeadIconDialog() {
        // Builds the head-icon menu. Each option code from the dialog fragment maps to one flow,
        // and the two photo options both end at the avatarPath + "tmp" file.
        UserChangeHeadIconDialogFragment dlg = UserChangeHeadIconDialogFragment.newInstance();
        dlg.setListener(new HeadIconOptionListener() {

            @Override
            public void onOptionSelected(int option) {
                // Option codes come from UserChangeHeadIconDialogFragment. Other values do
                // nothing.
                switch (option) {
                    case UserChangeHeadIconDialogFragment.OPTION_CAMERA:
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(Analytics.getAvatarPath() + "tmp");
                        // Any leftover temporary file is deleted first, so the file
                        // onActivityResult reads afterwards can only be what the camera wrote
                        // through EXTRA_OUTPUT.
                        file.delete();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(file));
                        startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        break;
                    case UserChangeHeadIconDialogFragment.OPTION_LIBRARY:
                        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                        pickIntent.setDataAndType(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                "image/*");
                        // The picker is given the same temporary path. The chosen image's URI also
                        // comes back in the result Intent, and onActivityResult copies that
                        // content into the file.
                        pickIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Analytics.getAvatarPath() + "tmp")));
                        startActivityForResult(pickIntent, REQUEST_PICK_PHOTO);
                        break;
                    case UserChangeHeadIconDialogFragment.OPTION_SIGN_OUT:
                        showSignOutDialog();
                        break;
                    case UserChangeHeadIconDialogFragment.OPTION_NICKNAME:
                        showChangeNicknameDialog();
                        break;
                }
            }

        });
        dlg.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled camera, picker or crop leaves the temporary files
        // as they are and uploads nothing, and super still receives every result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                case REQUEST_TAKE_PHOTO:
                    try {
                        File photoFile = new File(Analytics.getAvatarPath()
                                + "tmp");
                        // When the result carries a URI, as the picker does, its content is copied
                        // into the temporary file. Otherwise the image is taken to be already
                        // written there by the camera through EXTRA_OUTPUT.
                        if (data != null && data.getData() != null) {
                            InputStream in = getActivity().getContentResolver()
                                    .openInputStream(data.getData());
                            photoFile.delete();
                            OutputStream out = new FileOutputStream(
                                    photoFile);
                            byte[] buffer = new byte[1024];
                            int i = 0;
                            try {
                                // Copies in chunks of up to 1024 bytes until read returns -1. For
                                // example, a 2500-byte image takes three reads of 1024, 1024 and
                                // 452 bytes.
                                while ((i = in.read(buffer)) != -1) {
                                    out.write(buffer, 0, i);
                                }
                            } finally {
                                out.close();
                                in.close();
                            }
                        }
                        // The crop step follows on both the copy path and the camera path.
                        cropImage(photoFile);

                    } catch (Exception e) {
                        // A failure to open the URI, copy the bytes or start the crop lands here.
                        // The photo error alert shows, and no crop or upload follows.
                        showAlert(getString(R.string.user_take_photo), getString(R.string.user_take_photo_err));
                    }
                    break;
                case REQUEST_CROP_PHOTO:
                    uploadHeadIcon();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves the image from file to avatarPath + "tmp1" and uses that as the crop input, while the
     * crop output points back at the original file. After REQUEST_CROP_PHOTO returns, the cropped
     * image sits at the "tmp" path that uploadHeadIcon reads.
     */
    public void cropImage(File file) {

        try {
            // If no installed activity handles this implicit crop action, startActivityForResult
            // throws ActivityNotFoundException, and the catch below turns that into the photo
            // error alert.
            Intent intent = new Intent("com.android.camera.action.CROP");
            File cropSource = new File(
                    Analytics.getAvatarPath() + "tmp1");
            file.renameTo(cropSource);
            intent.setDataAndType(Uri.fromFile(cropSource), "image/jpeg");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 裁剪框比例
            intent.putExtra("aspectY", 1);
            // With the 1:1 aspect above, any selection comes back as a 150 by 150 pixel square.
            intent.putExtra("outputX", 150);// 输出图片大小
            intent.putExtra("outputY", 150);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, REQUEST_CROP_PHOTO);
        } catch (Exception e) {
            e.printStackTrace();
            showAlert(getString(R.string.user_take_photo), getString(R.string.user_take_photo_err));
        }

    }

    public void uploadHeadIcon() {
        // The spinner stays up until the worker's UI runnable dismisses it, or until onDestroy
        // does if the activity is gone.
        showProgress(getString(R.string.info_load));
        // The upload runs off the UI thread. The thread is kept in updateThread so onDestroy can
        // interrupt it.
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {

                LocalDataStore store = new LocalDataStore(getActivity());
                final File file = new File(Analytics.getAvatarPath() + "tmp");
                // Blocks the worker thread until the upload finishes. The returned boolean alone
                // picks the success or the error alert.
                final boolean loaded = store.uploadAvatar(file);
                // Nothing is posted to the UI once the fragment has left its activity or the
                // activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismissProgress();
                                if (loaded) {//文件上传成功
                                    if (file.exists()) {//存在就重命名
                                        // On success the uploaded temporary file becomes the
                                        // avatar itself by replacing the file at getAvatarPath.
                                        // The head view then decodes its bitmap from that path.
                                        file.renameTo(new File(Analytics.getAvatarPath()));
                                        if (imageViewHead != null) {
                                            Bitmap icon = BitmapFactory.decodeFile(Analytics.getAvatarPath());
                                            imageViewHead
                                                    .setImageBitmap(icon);
                                        }
                                    }
                                    showAlert(getActivity().getString(
                                                    R.string.user_take_photo),
                                            getActivity().getString(
                                                    R.string.user_take_photo_success));
                                    // Reloads the embedded page, if there is one, after a
                                    // successful upload.
                                    if (webView != null) {
                                        webView.getWebView().reload();
                                    }
                                } else {
                                    showAlert(getActivity().getString(
                                                    R.string.user_take_photo),
                                            getActivity().getString(
                                                    R.string.user_take_photo_err));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        updateThread.start();
    }

    /**
     * Follows the same worker, activity check and UI runnable pattern as uploadHeadIcon, and also
     * records its thread in updateThread.
     */
    public void updateNickname(final String nickname) {
        showProgress("正在处理...");
        updateThread = new Thread(new Runnable() {
            @Override
            public void run() {

                LocalDataStore store = new LocalDataStore(getActivity());
                // Only a return value of 1 counts as success. Any other value, including 0 or a
                // negative code, shows the failure toast and leaves the stored nickname unchanged.
                final int result = store.updateNickname(nickname);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                dismissProgress();
                                if (result == 1) {
                                    Toast.makeText(getActivity(), "修改昵称成功",
                                            Toast.LENGTH_SHORT).show();
                                    // The local account record is updated only after
                                    // updateNickname reports 1. The views below are then refreshed
                                    // from the new value.
                                    AccountUtils.setNickname(nickname);
                                    if (webView != null) {
                                        // The nickname is form-encoded before it is placed inside
                                        // the quoted JavaScript argument, so quotes and spaces
                                        // cannot end the string early. For example, a name
                                        // containing "it's a" becomes "it%27s+a".
                                        webView.getWebView().loadUrl(
                                                "javascript:setUserName('" + URLEncoder.encode(nickname) + "')");
                                    }
                                    if (editTextNickname != null) {
                                        editTextNickname.setText(AccountUtils.getDisplayName());
                                    }

                                } else {
                                    Toast.makeText(getActivity(), "修改失败，请重试",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        updateThread.start();
    }

    public void showChangeNicknameDialog() {
        // The old name is captured once, before the dialog opens. The OK handler compares against
        // it, so pressing OK on an unchanged or empty name sends no update.
        final String oldname = AccountUtils.getNickname();
        final EditText input = new EditText(getActivity());
        if (TextUtils.isEmpty(oldname)) {
            input.setText("");
        } else {
            input.setText(oldname);
        }
        // The pre-filled name is selected so that typing replaces it in one step.
        input.selectAll();
        final AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.user_change_nickname))
                .setView(input);
        dlg.setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nickname = input.getText().toString();
                        if (!TextUtils.isEmpty(nickname) && !nickname.equals(oldname)) {
                            updateNickname(nickname);
                        }
                    }
                });
        // AlertDialog.Builder.setOnDismissListener exists only from API 17. Older versions must
        // create the dialog first and set the listener on the dialog itself. Both branches then
        // force the soft keyboard open when the field gains focus and hide it again on dismiss.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Navigator.setSoftKeyboardVisible(getActivity(), getView(), false);
                }
            });
            // show returns the dialog, which the focus listener needs so it can reach the dialog's
            // window and set its soft-input mode.
            final AlertDialog shown = dlg.show();
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        shown.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        );
                    }
                }
            });
        } else {
            final AlertDialog alert = dlg.create();
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Navigator.setSoftKeyboardVisible(getActivity(), input, false);
                }
            });
            alert.show();
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        alert.getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        );
                    }
                }
            });
        }
    }

    //登出确认
    public synchronized void showSignOutDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.alert_sign_out));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.alert_sign_out_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showDeleteLocalInfoDialog(new ResultCallback<String>() {
                            @Override
                            public void onResult(boolean success, String error) {
                                // Logout runs before the broadcasts, so any receiver that reads
                                // AccountUtils on these intents sees the signed-out state.
                                AccountUtils.logout();
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                        new Intent("com.altatro.login_success"));
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                        new Intent("com.altatro.ting.vip_status_changed"));
                            }
                        });
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.alert_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        dialog.show();
    }

    /**
     * Any earlier spinner is dismissed first, so at most one is ever on screen. The dialog cannot
     * be cancelled, so the back key cannot hide it while a worker runs, and only dismissProgress
     * removes it.
     */
    public void showProgress(String message) {
        if (null != dialog)
            dialog.dismiss();
        dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Safe to call more than once, because dismissing a dialog that is already dismissed does
     * nothing. The reference is kept, so later calls reach the same dialog.
     */
    public void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Every exit calls the callback with true and a null error. Delete clears the offline cache
     * and the user content, resets the native database and the user config, and deletes local
     * analytics data. Hold, and the back key, only reset the native sync record and keep the local
     * data.
     */
    public void showDeleteLocalInfoDialog(final ResultCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();

        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.alert_delete_local_user_info));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.alert_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // These steps run in sequence on the UI thread before the callback. The
                        // caller's logout therefore happens only after the local data is cleared
                        // and reset.
                        OfflineCacheService.clearCache(getActivity());
                        AppConfig.clearUserContent(getActivity().getContentResolver());
                        JniApi.resetDatabaseForLogout(JniApi
                                .ptr_Customize());
                        AppConfig.resetUserContent(getActivity().getContentResolver());
                        Analytics.deleteLocalUserData(getActivity());
                        callback.onResult(true, null);
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.alert_hold),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JniApi.resetDatabaseSyncRecord(JniApi.ptr_Customize());
                        Analytics.keepLocalUserData(getActivity());
                        callback.onResult(true, null);
                    }
                });
        // A back press follows the same path as the hold button, so cancelling this dialog still
        // completes the sign-out.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {// 覆盖返回键
            @Override
            public void onCancel(DialogInterface dialog) {
                JniApi.resetDatabaseSyncRecord(JniApi.ptr_Customize());
                Analytics.keepLocalUserData(getActivity());
                callback.onResult(true, null);
            }
        });
        dialog.show();
    }

    /**
     * An empty hook that subclasses may override. This class never calls it.
     */
    public void onAvatarChanged() {

    }

    /**
     * Shows the spinner until BackgroundTasks.checkInToday reports a status code.
     */
    public void signIn() {
        showProgress("正在处理...");
        BackgroundTasks.checkInToday(new StatusCallback() {
            @Override
            public void onResult(final int code, String data) {
                // The callback may arrive off the UI thread, so the toast and the WebView call are
                // posted to it. Exceptions inside are caught and printed. Nothing is posted once
                // the fragment has left its activity.
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissProgress();
                            // Codes 1, a new check-in, and 2, an earlier check-in, both mark the
                            // page through setSignIn(). Code 0 only shows the failure toast, and
                            // any other code just dismisses the spinner.
                            switch (code) {
                                case 1:
                                    Toast.makeText(getActivity(), "成功签到",
                                            Toast.LENGTH_SHORT).show();
                                    webView.getWebView().loadUrl(
                                            "javascript:setSignIn()");
                                    break;
                                case 2:
                                    Toast.makeText(getActivity(), "已经签到过",
                                            Toast.LENGTH_SHORT).show();
                                    webView.getWebView().loadUrl(
                                            "javascript:setSignIn()");
                                    break;
                                case 0:
                                    Toast.makeText(getActivity(), "签到失败,请稍后重试",
                                            Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
