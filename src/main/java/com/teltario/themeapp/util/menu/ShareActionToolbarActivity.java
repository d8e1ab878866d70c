package com.teltario.themeapp.util.menu;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.teltario.themeapp.R;

/**
 * Base of the old detail pages: a toolbar with a back arrow and a share action that sends the
 * item's store link.
 */
public class ShareActionToolbarActivity extends AppCompatActivity {

    protected void initToolbar(Toolbar toolbar, final String packageName) {
        ToolbarProcessor.initBackOnlyToolbar(toolbar);
        MenuItem share = toolbar.getMenu().add(R.string.asus_theme_chooser_share);
        share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, "market://details?id=" + packageName);
                startActivity(Intent.createChooser(send, item.getTitle()));
                return true;
            }
        });
    }
}
