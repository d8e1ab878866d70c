/*
 * Turns SearchView events into SearchBarListener calls. Typing non-empty text reports
 * onSearch(false), submitting reports onSearch(true), erasing to empty reports onQueryCleared, and
 * focus changes report onSearchFocusChanged. keyboardFlag tracks whether the soft keyboard counts
 * as down: focus gain or typing clears it, and hideKeyboard sets it back, which lets a back press
 * close the keyboard first. setQuery with submit set raises suppressQueryChange so that the
 * programmatic text change is not reported.
 */
package com.teltario.themeapp.ui.search;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import res.drawable.InsetsHelper;

import kotlin.jvm.internal.Intrinsics;

/**
 * SearchView that reports query and focus changes to a {@link SearchBarListener}.
 */
public final class ThemeSearchView
extends SearchView
implements View.OnFocusChangeListener,
        SearchView.OnQueryTextListener {
    private SearchBarListener searchBarListener;
    /**
     * Focus from the last onFocusChange, exposed through isSearchFocused for the fragment's reload
     * check.
     */
    private boolean focused;
    /**
     * True means the keyboard is treated as hidden; the constructor starts it as true.
     */
    private boolean keyboardFlag;
    private boolean suppressQueryChange;

    public ThemeSearchView(Context contextNullable, AttributeSet attributesNullable) {
        super(contextNullable, attributesNullable);

        Activity host = null;
        if (null != contextNullable) {
            host = contextNullable instanceof Activity ?
                    (Activity) contextNullable : null;
        }
        // Only an Activity context can supply searchable metadata; with any other context this
        // step is skipped.
        if (null != host) {
            Object searchManager = host.getSystemService(Context.SEARCH_SERVICE);
            if (null != searchManager) {
                searchManager = searchManager instanceof SearchManager ?
                        (SearchManager) searchManager : null;
                if (null != searchManager) {
                    SearchableInfo searchableInfo = ((SearchManager) searchManager)
                            .getSearchableInfo(host.getComponentName());
                    if (null != searchableInfo) {
                        setSearchableInfo(searchableInfo);
                    }
                }
            }
        }

        // Adds the search action key and stops the keyboard from opening a fullscreen extract
        // editor in landscape.
        setImeOptions(getImeOptions() | EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setOnQueryTextFocusChangeListener(this);
        setOnQueryTextListener(this);

        InsetsHelper.apply(getContext(), this);

        keyboardFlag = true;
    }

    private void notifySearch(boolean searching) {
        if (null != searchBarListener) {
            searchBarListener.onSearch(searching);
        }
    }

    /**
     * Always asks the input method to hide the keyboard, then returns the flag as it was before
     * the call, or true when no input method service is found. A false flag is reset to true.
     */
    public boolean hideKeyboard() {
        Context context = getContext();
        boolean notShowing = true;
        if (null != context) {
            Object manager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != manager) {
                manager = manager instanceof InputMethodManager ?
                        (InputMethodManager) manager : null;
                if (null != manager) {
                    ((InputMethodManager) manager).hideSoftInputFromWindow(
                            getWindowToken(), 0
                    );
                    notShowing = keyboardFlag;
                    if (!notShowing) {
                        keyboardFlag = true;
                    }
                }
            }
        }
        return notShowing;
    }

    public final boolean isSearchFocused() {
        return focused;
    }

    public final SearchBarListener getSearchBarListener() {
        return searchBarListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Hides the keyboard and drops every listener, including the fragment's, so a detached
        // view sends no more callbacks.
        hideKeyboard();
        setOnFocusChangeListener(null);
        setOnQueryTextFocusChangeListener(null);
        setOnQueryTextListener(null);
        searchBarListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusChange(View view, boolean focus) {
        Intrinsics.checkNotNullParameter(view, "view");
        focused = focus;
        if (null != searchBarListener) {
            searchBarListener.onSearchFocusChanged(focus);
        }
        // Gaining focus is taken to mean the keyboard may now be showing.
        if (focus) {
            keyboardFlag = false;
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // On back key down, a keyboard treated as showing makes hideKeyboard return false, so the
        // event is consumed and that press only closes the keyboard. Otherwise the press passes
        // on. Key up and all other keys go to the superclass.
        return KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN ?
                !hideKeyboard() : super.onKeyPreIme(keyCode, event);
    }

    @Override
    public boolean onQueryTextChange(String text) {
        Intrinsics.checkNotNullParameter(text, "newText");
        // Skips reporting the one text change caused by setQuery with submit set, then re-arms
        // reporting.
        if (suppressQueryChange) {
            suppressQueryChange = false;
        } else {
            if (text.length() > 0) {
                notifySearch(false);
            } else {
                if (null != searchBarListener) {
                    searchBarListener.onQueryCleared();
                }
            }
            // A reported change implies the user is typing, so the keyboard is treated as showing.
            keyboardFlag = false;
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Intrinsics.checkNotNullParameter(query, "query");
        // Returning true tells SearchView the submit is handled here, so it does not perform its
        // default search action.
        notifySearch(true);
        hideKeyboard();
        return true;
    }

    @Override
    public void setQuery(CharSequence query, boolean submit) {
        // The flag is reset once super returns, so it covers only text changes raised during this
        // call.
        suppressQueryChange = submit;
        super.setQuery(query, submit);
        suppressQueryChange = false;
    }

    public final void setSearchBarListener(SearchBarListener l) {
        searchBarListener = l;
    }

    public interface SearchBarListener {
        void onSearch(boolean searching);

        void onQueryCleared();

        void onSearchFocusChanged(boolean focus);
    }
}
