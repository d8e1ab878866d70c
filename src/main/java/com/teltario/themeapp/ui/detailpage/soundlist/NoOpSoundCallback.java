/*
 * Acts as a two-argument sound callback that ignores the sound item and immediately invokes `end`,
 * so end-of-playback handling runs without playing anything; `NO_OP` is the shared instance passed
 * by `SoundListView.clearSounds`.
 */
package com.teltario.themeapp.ui.detailpage.soundlist;

import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;
import app.function.Transform2;

import app.soldania.SoundItem;

final class NoOpSoundCallback extends Lambda implements Transform2 {

    public static final NoOpSoundCallback NO_OP = new NoOpSoundCallback();

    NoOpSoundCallback() {
        super(2);
    }

    public final void invoke(SoundItem soundItem, Function0 end) {
        Intrinsics.checkNotNullParameter(end, "end");
        end.invoke();
    }

    @Override
    public Object invoke(Object soundItem, Object end) {
        invoke((SoundItem) soundItem, (Function0) end);
        return Unit.INSTANCE;
    }
}
