package app.soldania;

import android.widget.TextView;

import b6.u_2;

import app.function.a_2;

import o6.m_2;

/**
 * Runs once playback of a clicked item ends, resetting that item's icon to the primary text
 * colour.
 */
final class PlayFinishedCallback extends m_2 implements a_2 {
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
    public Object b() {
        stopPlaying();
        return u_2.a;
    }
}
