/*
 * Shows one product list in a single fragment slot, picked by how the activity was started. Each
 * of the three static starters puts a list type (0, 1 or 2), a ProductType, and either an id or a
 * tag with its label into the intent. onCreate reads these back into fields and calls
 * showCategoryFragment. That method checks the arguments, then either adds a new
 * ProductListHostFragment under the tag "fragment_category" or refreshes the one already there.
 * onResume and an onResult of 0 repeat that step, while onDestroy and heavy memory trims release
 * every Refreshable fragment.
 */
package com.teltario.themeapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.teltario.themeapp.ui.ContainerCallback;

import app.catalog.Product.ProductType;
import app.listing.ProductListHostFragment;
import app.support.AppLog;
import app.support.Refreshable;

import java.util.List;

public class ProductListActivity extends AppCompatActivity implements ContainerCallback {
    /**
     * List kind from the intent: 0 and 1 use mId, and 2 uses mTag with tagLabel. Any other value
     * makes isListArgumentsValid false, so no fragment is shown.
     */
    private int mType;
    private String mId;
    private String mTag;
    private String tagLabel;
    private ProductType productType;
    /**
     * Set in onCreate from getSupportFragmentManager; releaseFragments checks it for null before
     * use.
     */
    private FragmentManager mFragmentManager;

    /**
     * Opens a type 1 list keyed by id. Any exception from startActivity is swallowed, so the
     * caller gets no sign of whether the screen opened.
     */
    public static void startListById(Context context, ProductType type, String id) {
        Intent intent = new Intent();
        intent.putExtra("intent_list_type", 1);
        intent.putExtra("intent_product_type", type);
        intent.putExtra("intent_list_id", id);
        intent.setClass(context, ProductListActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Opens a type 2 list. Both tag and label must be non-empty, or the activity opens but shows
     * no list.
     */
    public static void startListByTag(Context context, ProductType type, String tag, String label) {
        Intent intent = new Intent();
        intent.putExtra("intent_list_type", 2);
        intent.putExtra("intent_product_type", type);
        intent.putExtra("intent_list_tag", tag);
        intent.putExtra("intent_list_tag_label", label);
        intent.setClass(context, ProductListActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Same extras as startListById but with list type 0, which routes createListFragment to
     * createPrefecture instead of createCategory.
     */
    public static void startCollection(Context context, ProductType type, String id) {
        Intent intent = new Intent();
        intent.putExtra("intent_list_type", 0);
        intent.putExtra("intent_product_type", type);
        intent.putExtra("intent_list_id", id);
        intent.setClass(context, ProductListActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Invalid arguments leave the container untouched. The "fragment_category" tag is how later
     * calls find the fragment added here, so they refresh it rather than replace it.
     */
    private void showCategoryFragment() {
        Fragment categoryFragment = this.mFragmentManager.findFragmentByTag("fragment_category");
        if (isListArgumentsValid()) {
            if (categoryFragment == null) {
                ProductListHostFragment fragment = createListFragment();
                if (fragment != null) {
                    FragmentTransaction pft = this.mFragmentManager.beginTransaction();
                    pft.replace(R.id.all_theme_activity_layout, fragment, "fragment_category");
                    pft.commit();
                    return;
                }
                return;
            }
            ((ProductListHostFragment) categoryFragment).refresh();
        }
    }

    /**
     * Maps mType to one factory method, passing null as the last argument in each case; any mType
     * other than 0, 1 or 2 returns null.
     */
    private ProductListHostFragment createListFragment() {
        ProductListHostFragment fragment = null;
        switch (this.mType) {
            case 0:
                fragment = ProductListHostFragment.factory.createPrefecture(this.productType, this.mId, null);
                break;
            case 1:
                fragment = ProductListHostFragment.factory.createCategory(this.productType, this.mId, null);
                break;
            case 2:
                fragment = ProductListHostFragment.factory.createTag(this.productType, this.mTag, this.tagLabel, null);
                break;
        }
        return fragment;
    }

    /**
     * Example: mType 2 with tag "x" but an empty label returns false, so showCategoryFragment does
     * nothing.
     */
    private boolean isListArgumentsValid() {
        switch (this.mType) {
            case 0:
            case 1:
                return !TextUtils.isEmpty(this.mId);
            case 2:
                return TextUtils.isEmpty(this.mTag) || TextUtils.isEmpty(this.tagLabel) ? false : true;
            default:
                return false;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only asks for the activity to close; the rest of onCreate still runs in this
        // case.
        if (savedInstanceState != null) {
            finish();
        }
        AppLog.debug(AppLog.LogTag.ThemeActivity, "Create ProductListActivity");
        setContentView(R.layout.asus_theme_chooser_activity_collection);
        this.mFragmentManager = getSupportFragmentManager();
        Bundle extras = getIntent().getExtras();
        // With no extras the fields keep their defaults (mType 0, mId null), so later
        // showCategoryFragment calls from onResume see invalid arguments and show nothing.
        if (extras != null) {
            // getSerializable gives null when the key is absent, and that null productType is then
            // passed on to the factory.
            this.productType = (ProductType) extras.getSerializable("intent_product_type");
            this.mType = extras.getInt("intent_list_type");
            switch (this.mType) {
                case 0:
                case 1:
                    this.mId = extras.getString("intent_list_id");
                    break;
                case 2:
                    this.mTag = extras.getString("intent_list_tag");
                    this.tagLabel = extras.getString("intent_list_tag_label");
                    break;
            }
            showCategoryFragment();
        }
    }

    protected void onDestroy() {
        AppLog.debug(AppLog.LogTag.ThemeActivity, "Destroy ProductListActivity");
        // Runs before super.onDestroy so fragments can free their resources while the activity
        // still holds them.
        releaseFragments();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        showCategoryFragment();
    }

    public void onTrimMemory(int level) {
        // At level 20 or higher the fragments are released; lower levels only pass through to the
        // superclass.
        if (level >= 20) {
            releaseFragments();
        }
        super.onTrimMemory(level);
    }

    /**
     * Walks every fragment the manager holds, not only the list fragment, and skips those that are
     * not Refreshable.
     */
    private void releaseFragments() {
        List<Fragment> fragments = null;
        if (this.mFragmentManager != null) {
            fragments = this.mFragmentManager.getFragments();
        }
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).release();
                }
            }
        }
    }

    @Override
    public void onResult(int errorCode) {
        // Error code 0 rebuilds or refreshes the list; every other code is ignored.
        switch (errorCode) {
            case 0:
                showCategoryFragment();
                return;
            default:
                return;
        }
    }

    /**
     * Item selections from the container are ignored in this activity.
     */
    @Override
    public void onItemSelected(int groupId, int itemId) {
    }
}
