/*
 * Shows one of four alert dialogs, chosen by an enum ordinal stored in the fragment's arguments: a
 * scrolling HTML license text, a delete confirmation, a delete-failure notice and a
 * verification-failure notice. Confirming a delete starts, or reattaches to, a background task
 * that removes the theme pack through ThemeStorageManager. That task's callback either reopens
 * this fragment as the delete-failure dialog, or sends a local "REMOVE_PACKAGE" broadcast with the
 * package name and shows a toast. The host activity must implement DialogEventListener, which is
 * told each time the dialog is dismissed.
 */
package com.teltario.themeapp.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.themeapp.R;
import com.teltario.themeapp.ThemeStorageManager;

public class ThemeDialogFragment extends DialogFragment {

    /**
     * Set from the host activity in onAttach, and checked for null in onDismiss before it is
     * called.
     */
    DialogEventListener mListener;

    public enum DIALOG_TYPE {
        EULA,
        DELETE_THEME,
        DELETE_THEME_FAIL,
        VERIFY_THEME_FAIL,
    }

    @Override
    public void onStart() {
        super.onStart();
        // The menu-key flag is looked up by reflection. If the field is missing or can't be read,
        // the exception is ignored and the window keeps its flags.
        try {
            if (getDialog()!=null) {
                getDialog().getWindow().clearFlags( WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null) );
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
        }
    }

    public interface DialogEventListener {
        void onDialogDismissed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDialogDismissed();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails here, at attach time, when the host does not implement the interface. It
        // is rethrown with a message that names the activity.
        try {
            mListener = (DialogEventListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement DialogEventListener");
        }
    }

    public static ThemeDialogFragment newDialog(DIALOG_TYPE type,
                                                String title,
                                                String packageName) {
        ThemeDialogFragment frag = new ThemeDialogFragment();
        Bundle args = new Bundle();
        // The type is stored as its ordinal under the key "DIALOG_TYPE". Reordering the enum
        // constants would change which dialog a recreated fragment rebuilds from its kept
        // arguments.
        args.putInt(DIALOG_TYPE.class.getSimpleName(), type.ordinal());

        // Both strings are stored only when both are non-empty. If either is empty, neither is
        // stored, and later getString("title") or getString("package_name") returns null.
        // DELETE_THEME_FAIL is always created with null, null.
        if(!TextUtils.isEmpty(title)&& !TextUtils.isEmpty(packageName)) {
            args.putString("title", title);
            args.putString("package_name", packageName);
        }

        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int type = getArguments().getInt(DIALOG_TYPE.class.getSimpleName());
        // Reverses the encoding in newDialog by indexing values() with the stored ordinal.
        DIALOG_TYPE dialogType = DIALOG_TYPE.values()[type];
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        switch (dialogType) {
            case EULA:
                String title = getString(R.string.asus_theme_chooser_menu_about_use_license_agreement);
                // Removes the first <h3>…</h3> heading from the license HTML, since the dialog
                // shows its own title. Because "." does not match line breaks, a heading that
                // spans lines is left in place.
                String description = getString(R.string.asus_theme_chooser_menu_about_legal_eula).replaceFirst("(<h3>)(.)*?(</h3>)", "");

                TextView web = new TextView(getActivity());
                // Converts 12 dp to pixels with the system density; for example, a density of 2.0
                // gives 24 px.
                int padding = (int) (12 * Resources.getSystem().getDisplayMetrics().density);
                web.setPadding(padding, padding, padding, padding);
                web.setText(Html.fromHtml(description));
                web.setMovementMethod(LinkMovementMethod.getInstance());
                web.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                LinearLayout linearLayout = new LinearLayout(getActivity());
                ScrollView scrollView = new ScrollView(getActivity());
                scrollView.addView(web);
                linearLayout.addView(scrollView);

                int webHeight = getDisplayHeight(getActivity());
                // getLayoutParams() is non-null only because addView into the ScrollView assigned
                // params, so this line must stay after that call. The height is fixed to 60% of
                // the screen; for example, 1920 px gives 1152 px.
                web.getLayoutParams().height = webHeight;

                // The dialog actually shown is the one built by builder.create() at the end of the
                // method.
                builder.setTitle(title)
                        .setPositiveButton(android.R.string.ok, null)
                        .setView(linearLayout)
                        .create();
                break;

            case DELETE_THEME:
                builder.setTitle(getArguments().getString("title"));
                builder.setMessage(R.string.asus_theme_delete_dialog_decription);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Looks up a delete task already registered under this class name. If one
                        // is found, it is rebound to the current activity and given a new callback
                        // instead of starting a second deletion.
                        AsyncDeleteThemePackTask deleteTask = (AsyncDeleteThemePackTask) ProgressDialogTask.get(AsyncDeleteThemePackTask.class.getName());
                        if (deleteTask != null) { // fragment task exists
                            deleteTask.setActivity(getActivity());
                            deleteTask.setCallback(new ThemePackDeleteCallback(getArguments().getString("package_name")));
                            deleteTask.showProgress();
                        } else {
                            AsyncDeleteThemePackTask task = new AsyncDeleteThemePackTask(
                                getActivity(),
                                R.string.asus_theme_chooser_deleting,
                                new ThemePackDeleteCallback(getArguments().getString("package_name")),
                                getArguments().getString("package_name"));
                            task.execute();
                        }
                        // Dismissing also triggers onDismiss, which notifies the listener while
                        // the task keeps running.
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case DELETE_THEME_FAIL:
                builder.setTitle(R.string.asus_theme_chooser_theme_not_found);
                builder.setMessage(R.string.asus_theme_delete_dialog_not_found_description);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            // This broadcast carries no package name, and the host activity is
                            // then finished.
                            dialog.dismiss();

                        // finish the activity after user click ok button
                        Intent intent = new Intent("com.teltario.themeapp.REMOVE_PACKAGE");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        getActivity().finish();
                    }
                });
                break;
            case VERIFY_THEME_FAIL:
                builder.setTitle(getArguments().getString("title"));
                builder.setMessage(R.string.asus_theme_verify_fail_dialog_description);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // send broadcast to remove corrupted theme pack from list
                        Intent intent = new Intent("com.teltario.themeapp.REMOVE_PACKAGE");
                        // The extra is null when newDialog received an empty title or package
                        // name.
                        intent.putExtra("packageName", getArguments().getString("package_name"));
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });
                break;
        }

        return builder.create();
    }

    /**
     * get 60% of the screen height
     * @param context the context
     * @return 60% of the screen device height
     */
    public static int getDisplayHeight(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        // The scaled height is truncated by the int cast; for example, 1000 px * 0.6 gives 600.
        return (int) (height * 0.6);
    }

    /**
     * Reads the activity from the task rather than from the fragment, so it follows the activity
     * that setActivity last bound. It does nothing when that activity is null.
     */
    private class ThemePackDeleteCallback
            implements ProgressDialogTask.Callback<Boolean> {

        String mPackageName;

        public ThemePackDeleteCallback(String packageName) {
            mPackageName = packageName;
        }

        @Override
        public void onPostExecute(Boolean uninstallSuccess, final ProgressDialogTask<?, ?, ?> task) {
            // The Boolean result is unboxed here, so a null result would throw
            // NullPointerException.
            if (!uninstallSuccess) {
                Activity failActivity = task.getActivity();
                if (failActivity != null) {
                    // The failure dialog is tagged with the enum name. Its OK button broadcasts
                    // "REMOVE_PACKAGE" and finishes the activity.
                    ThemeDialogFragment.newDialog(ThemeDialogFragment.DIALOG_TYPE.DELETE_THEME_FAIL, null, null)
                            .show(failActivity.getFragmentManager(), ThemeDialogFragment.DIALOG_TYPE.DELETE_THEME_FAIL.name());
                }

            } else {
                Activity activity = task.getActivity();
                if (activity != null) {
                    Intent intent = new Intent("com.teltario.themeapp.REMOVE_PACKAGE");
                    intent.putExtra("packageName", mPackageName);
                    LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    ThemeUtils.showToast(activity, R.string.asus_theme_delete_theme_complete);
                }
            }
        }

    }

    /**
     * Takes no input parameters, reports no progress and yields a Boolean success flag. It is a
     * non-static inner class, so it holds a reference to the enclosing fragment.
     */
    public class AsyncDeleteThemePackTask extends ProgressDialogTask<Void, Void, Boolean> {
        String mPackageName;

        public AsyncDeleteThemePackTask(Activity activity, int progressMsgId,
                    Callback<Boolean> callback, String packageName) {
            super(activity, progressMsgId, callback);
            mPackageName = packageName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The deletion runs in doInBackground, and deleteThemePack's return value becomes the
            // task's result.
            ThemeStorageManager tsm = ThemeStorageManager.getInstance(getApplication());
            return tsm.deleteThemePack(mPackageName);
        }

    }
}
