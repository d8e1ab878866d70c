package com.teltario.themeapp.ui;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.teltario.themeapp.ThemeManager;
import com.teltario.themeapp.ThemePackInfo;
import com.teltario.themeapp.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import app.support.ProgressTask;

/**
 * Finds the third-party themes: theme packs installed as apps that are not part of the system.
 * Its result is a List of ThemePackInfo.
 */
class ThemeListTask extends ProgressTask {
    ThemeListTask(Fragment fragment, int message, ResultCallback callback) {
        super(fragment.getActivity(), message, callback);
    }

    @Override
    protected List<ThemePackInfo> doInBackground(Object... params) {
        List<ThemePackInfo> result = new ArrayList<>();
        Activity activity = getActivity();
        if (activity == null) {
            return result;
        }
        for (ThemePackInfo pack : ThemeManager.getInstance(activity.getApplication()).getThemePacks()) {
            if (!ThemeUtils.isSystemApp(activity, pack.getPackageName())) {
                result.add(pack);
            }
        }
        return result;
    }
}
