/*
 * Zero-argument Kotlin function passed to the adapter's onPlay together with a sound; invoking it
 * calls SoldaNiaAdapter.setPlaying with false, so the clicked row's icon goes back to the primary
 * text color, then returns Unit.
 */
package app.soldania;

import android.widget.TextView;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

final class PlayFinishedCallback extends Lambda implements Function0 {
    final SoldaNiaAdapter adapter;
    final TextView textView;

    PlayFinishedCallback(SoldaNiaAdapter adapter, TextView textView) {
        super(0);
        this.adapter = adapter;
        this.textView = textView;
    }

    public final void stopPlaying() {
        SoldaNiaAdapter.setPlaying(adapter, textView, false);
    }

    @Override
    public Object invoke() {
        stopPlaying();
        return Unit.INSTANCE;
    }
}
