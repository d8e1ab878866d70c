/*
 * Builds PreviewGallery's horizontal, non-reversed LinearLayoutManager; Kotlin's lazy calls invoke
 * once, on first access, with the context captured here.
 */
package com.teltario.themeapp.ui.detailpage.gallery;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class LayoutManagerFactory extends Lambda implements Function0 {

    final Context context;

    LayoutManagerFactory(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    public final LinearLayoutManager invoke() {
        return new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
    }
}
