/*
 * Shows one of four alert dialogs, chosen by a DialogType ordinal stored in the arguments: a
 * scrollable license text, a delete confirmation, a not-found notice and a verification-failure
 * notice. Confirming a delete runs a background ProgressTask that deletes the pack. Its callback
 * then either shows the not-found dialog through the parent fragment manager, or broadcasts a
 * package-removal intent and shows a toast. The hosting context must implement DialogListener,
 * which is told every time the dialog is dismissed.
 */
package app.store.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.lang.reflect.Field;

import analytics.tracking.EventTracker;
import app.support.ProgressTask;
import app.support.TextSpans;
import app.support.ToastUtils;
import app.theme.ThemePackManager;
import com.teltario.themeapp.BroadcastHelper;
import com.teltario.themeapp.R;

public class ThemeDialogFragment extends SafeDialogFragment {
    public static interface DialogListener {
        void onDialogDismissed();
    }

    /**
     * Returns 60% of the default display height in pixels, truncated by the compound int
     * assignment; e.g. 2000 px gives 1200. With a null context or no window manager it returns 0.
     */
    public static int getDialogMaxHeight(Context context) {
        int maxHeight = 0;
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                maxHeight = metrics.heightPixels;
            }
        }
        maxHeight *= 0.6;
        return maxHeight;
    }

    /**
     * Assigned from the attaching context in onAttach.
     */
    DialogListener listener;

    public enum DialogType {
        EULA,
        DELETE_THEME,
        DELETE_THEME_FAIL,
        VERIFY_THEME_FAIL,
    }

    /**
     * The type is stored as its ordinal under the enum's simple class name. Title and package name
     * are stored only together, when both are non-empty, and the message id only when non-zero;
     * anything not stored reads back as null or 0.
     */
    public static ThemeDialogFragment newInstance(DialogType type, String title, int msg_res_id, String package_name) {
        ThemeDialogFragment fragment = new ThemeDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DialogType.class.getSimpleName(), type.ordinal());
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(package_name)) {
            args.putString("title", title);
            args.putString("package_name", package_name);
        }
        if (msg_res_id != 0) args.putInt("msg_res_id", msg_res_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A missing type key reads as 0, which maps to EULA.
        final int type = this.getArguments().getInt(DialogType.class.getSimpleName());
        final String title = this.getArguments().getString("title");
        final String package_name = this.getArguments().getString("package_name");
        final int msg_res_id = this.getArguments().getInt("msg_res_id");
        DialogType dialogtype = DialogType.values()[type];
        Context context = this.getContext();

        AlertDialog.Builder builder = createBuilder();
        switch (dialogtype) {
            case EULA: {
                String str_title = getString(R.string.asus_theme_chooser_menu_about_use_license_agreement);
                // Drops the heading because the dialog title shows it.
                String str_content = getString(R.string.asus_theme_chooser_menu_about_legal_eula).replaceFirst("(<h3>)(.)*?(</h3>)", "");
                // The license HTML is rendered into a text view with web addresses auto-linked and
                // clickable, wrapped in a scroll view.
                TextView textView = new TextView(context);
                textView.setAutoLinkMask(Linkify.WEB_URLS);
                // Converts 12 dp with the system display density, e.g. 24 px at density 2.0.
                int px12 = (int) (12 * Resources.getSystem().getDisplayMetrics().density);
                textView.setPadding(px12, px12, px12, px12);
                textView.setText(TextSpans.fromHtml(str_content));
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                LinearLayout linear = new LinearLayout(context);
                ScrollView scrollView = new ScrollView(context);
                scrollView.addView(textView);
                linear.addView(scrollView);
                // The text view has layout params only after addView, so its height is set here,
                // capped to getDialogMaxHeight.
                textView.getLayoutParams().height = getDialogMaxHeight(context);

                builder.setTitle(str_title)
                        .setPositiveButton(android.R.string.ok, null)
                        .setView(linear);
                break;
            }
            case DELETE_THEME: {
                builder.setTitle(title);
                builder.setMessage(R.string.asus_theme_delete_dialog_decription);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If ProgressTask.findTask returns a task registered under this class
                        // name, that task is re-bound to the current activity and a new callback,
                        // and its progress dialog is shown again instead of starting a second
                        // deletion.
                        DeleteThemeTask task = (DeleteThemeTask) ProgressTask.findTask(DeleteThemeTask.class.getName());
                        if (task != null) {
                            task.setActivity(getActivity());
                            task.setCallback(new DeleteResultCallback(getContext(), package_name));
                            task.tryShowDialog();
                        } else {
                            // Otherwise a new deletion task runs on the thread pool executor,
                            // using the package name from the arguments.
                            new DeleteThemeTask(getActivity(), R.string.asus_theme_chooser_deleting,
                                    new DeleteResultCallback(getContext(), package_name), package_name).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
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
            }
            case DELETE_THEME_FAIL: {
                builder.setTitle(R.string.asus_theme_chooser_theme_not_found);
                builder.setMessage(R.string.asus_theme_delete_dialog_not_found_description);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Dismisses, broadcasts the package removal, then finishes the hosting
                        // activity. When this dialog was built by DeleteResultCallback, no package
                        // name was stored, so the extra is null.
                        Intent intent = new Intent("com.teltario.themeapp.REMOVE_PACKAGE");
                        intent.putExtra("packageName", package_name);
                        BroadcastHelper.getInstance(getActivity()).sendBroadcast(intent);
                        getActivity().finish();
                    }
                });
                break;
            }
            case VERIFY_THEME_FAIL: {
                builder.setTitle(title);
                builder.setMessage(msg_res_id);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Broadcasts the same removal as the not-found case, but leaves the
                        // activity open.
                        Intent intent = new Intent("com.teltario.themeapp.REMOVE_PACKAGE");
                        intent.putExtra("packageName", package_name);
                        BroadcastHelper.getInstance(getActivity()).sendBroadcast(intent);
                        dialog.dismiss();
                    }
                });
                break;
            }
        }
        return builder.create();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching fails with a ClassCastException when the context does not implement
            // DialogListener.
            listener = (DialogListener) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement the listener interface
            throw new ClassCastException(context.toString() + " must implement DialogEventListener");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }

    /**
     * Handles the deletion result using the application context and parent fragment manager
     * captured at construction, not this dialog's current state.
     */
    private class DeleteResultCallback implements ProgressTask.ResultCallback {
        String packageName;
        Context appContext;
        FragmentManager fragmentManager;

        /**
         * Must be built while the dialog is attached, because the parent fragment manager is read
         * here.
         */
        DeleteResultCallback(Context context, String packageName) {
            appContext = context.getApplicationContext();
            this.packageName = packageName;
            fragmentManager = getParentFragmentManager();
        }

        @Override
        public void onResult(Object result, ProgressTask task) {
            // The task's result is expected to be a Boolean.
            onDeleteResult((Boolean) result, task);
        }

        public void onDeleteResult(Boolean result, ProgressTask task) {
            if (!result) {
                String tag = DialogType.DELETE_THEME_FAIL.name();
                FragmentManager fm = fragmentManager;
                Fragment fragment = fm.findFragmentByTag(tag);
                // The failure dialog is shown only if none with that tag is already present and
                // the host's state has not been saved.
                if (fragment == null && !fm.isStateSaved()) {
                    DialogFragment dialog = newInstance(DialogType.DELETE_THEME_FAIL, null, 0, null);
                    dialog.show(fm, tag);
                }
            } else {
                // On success, the removal broadcast and completion toast use the stored
                // application context.
                if (appContext != null) {
                    Intent intent = new Intent("com.teltario.themeapp.REMOVE_PACKAGE");
                    intent.putExtra("packageName", packageName);
                    BroadcastHelper.getInstance(appContext).sendBroadcast(intent);

                    ToastUtils.show(appContext, R.string.asus_theme_delete_theme_complete);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Looks up FLAG_NEEDS_MENU_KEY by reflection and clears it on the dialog window. If the
        // field cannot be read, the exception is ignored and the window is left unchanged.
        try {
            if (getDialog() != null) {
                Window window = getDialog().getWindow();
                Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
                int flag = field.getInt(null);
                window.clearFlags(flag);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Static, so it keeps no reference to a dialog; activity and callback come through the
     * constructor and can be replaced through setActivity and setCallback.
     */
    private static class DeleteThemeTask extends ProgressTask {
        String packageName;

        DeleteThemeTask(Activity activity, int messageId, ProgressTask.ResultCallback callback, String packageName) {
            super(activity, messageId, callback);
            this.packageName = packageName;
        }

        @Override
        protected Boolean doInBackground(Object... param) {
            Log.d("ThemeAppDialogFragment", "The user delete the theme pack: " + packageName);
            EventTracker.logDeleteProducts(packageName);
            return ThemePackManager.deletePack(getActivity(), packageName);
        }
    }

}
