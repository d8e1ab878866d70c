/*
 * Shows a theme's sounds in an expandable list and plays at most one preview at a time.
 * `showSounds` builds items from six reserved keys and gives the adapter a callback that routes a
 * tap to `togglePlayer` and logs an event. `currentPlayer` holds the single active player;
 * `togglePlayer` and `stopSound` change it only while holding its lock, and releasing a player
 * runs the `end` callback it was created with. Expanding the group stretches the view to one row
 * height per adapter row, while collapsing shrinks it to one row and stops playback, as detaching
 * from the window also does.
 */
package com.teltario.themeapp.ui.detailpage.soundlist;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.soldania.SoundItem;
import app.soldania.SoldaNiaAdapter;

import com.teltario.themeapp.R;

import analytics.tracking.EventTracker;

import kotlin.jvm.functions.Function0;
import app.function.Transform1;
import app.function.Transform2;

import app.support.AppLog;
import app.support.ViewUtils;

import app.theme.ThemeInstaller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public final class SoundListView extends ExpandableListView {

    private boolean expand;
    private Transform1 onExpandListener;

    /**
     * Serves both as the slot for the one active player and as the lock object for every read and
     * write of that slot.
     */
    private final AtomicReference<SoundPlayer> currentPlayer = new AtomicReference<>(null);

    public SoundListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        setOnGroupExpandListener(groupPosition -> {
            // Height is the item height times the number of rows the list adapter reports; for
            // example, 60px rows and 4 rows give 240px.
            ViewUtils.setSize(this, null, getResources().getDimensionPixelSize(R.dimen.sound_preview_item_height) * getAdapter().getCount());
            if (null != onExpandListener) onExpandListener.invoke(true);
        });
        setOnGroupCollapseListener(groupPosition -> {
            ViewUtils.setSize(this, null, getResources().getDimensionPixelSize(R.dimen.sound_preview_item_height));
            stopAll(this, null, 1, null);
            if (null != onExpandListener) onExpandListener.invoke(false);
        });
    }

    public SoundListView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public static void playSound(SoundListView view, String path, Function0 end) {
        view.togglePlayer(path, end);
    }

    private boolean isUriString(String value) {
        Uri uri;
        try {
            uri = Uri.parse(value);
        } catch (Throwable throwable) {
            uri = null;
        }

        return uri != null && (uri.getScheme() != null && uri.getScheme().length() > 0);
    }

    /**
     * With no current player, `path` starts playing, and a null path does nothing. With a player,
     * it is released, which runs its `end`, and a new one starts unless `path` is null or is the
     * same path still playing. For example, tapping A while A plays stops A, and tapping B while A
     * plays stops A and starts B.
     */
    private void togglePlayer(String path, Function0 end) {
        synchronized (currentPlayer) {
            try {
                SoundPlayer player = currentPlayer.get();
                if (player != null) {
                    MediaPlayer mediaPlayer = player.getPlayer();
                    // Tapping the sound that is already playing only stops it.
                    boolean isPlay = mediaPlayer == null || !(mediaPlayer.isPlaying() && Intrinsics.areEqual(player.getPath(), path));
                    player.release();
                    // Clearing the slot before `createPlayer` ensures that, if creation throws, no
                    // already-released player stays in the slot.
                    currentPlayer.set(null);
                    currentPlayer.set(path == null || !isPlay ? null : createPlayer(path, end));
                } else {
                    currentPlayer.set(path != null ? createPlayer(path, end) : null);
                }
            } catch (Exception ex) {
                // The failed request's `end` is run here, because no player was created to run it
                // later.
                AppLog.error(AppLog.LogTag.DetailPage, "Fail to play " + path + ". " + ex.getMessage());
                if (end != null) {
                    end.invoke();
                }
            }
        }
    }

    // Bit 0 of the mask leaves the sound at its default, null, which stops any sound.
    public static void stopAll(SoundListView view, String sound, int mask, Object o) {
        if((mask & 1) != 0) sound = null;
        view.stopSound(sound);
    }

    /**
     * The player is set up in order: data source, then completion listener, then `prepare` (which
     * blocks until ready), then `start`. On any failure the native player is released and the
     * exception is rethrown to `togglePlayer`.
     */
    private SoundPlayer createPlayer(String path, Function0 end) throws IOException {
        MediaPlayer player = new MediaPlayer();

        try {
            if (isUriString(path)) {
                player.setDataSource(getContext(), Uri.parse(path));
            } else {
                player.setDataSource(path);
            }

            player.setOnCompletionListener(mediaPlayer -> {
                // Stopping by path clears the slot only if this player still owns it, and leaves
                // alone any newer sound that has taken it.
                stopSound(path);
                AppLog.debug(AppLog.LogTag.DetailPage, path + " finish");
            });

            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        AppLog.debug(AppLog.LogTag.DetailPage, path + " play");

        return new SoundPlayer(player, path, end);
    }

    public boolean getExpand() {
        return expand;
    }

    public Transform1 getOnExpandListener() {
        return onExpandListener;
    }

    /**
     * The flag is stored even when there is no adapter or no group, so `getExpand` can differ from
     * the list's real state; when group 0 exists, the listeners set in the constructor resize the
     * view.
     */
    public void setExpand(boolean expand) {
        this.expand = expand;

        ExpandableListAdapter adapter = getExpandableListAdapter();
        if (adapter != null && adapter.getGroupCount() > 0) {
            if (expand) {
                expandGroup(0);
            } else {
                collapseGroup(0);
            }
        }
    }

    public void setOnExpandListener(Transform1 listener) {
        onExpandListener = listener;
    }

    /**
     * A null sound stops whatever plays, while a non-null sound stops the player only if it
     * matches that player's path.
     */
    public void stopSound(String sound) {
        synchronized (currentPlayer) {
            SoundPlayer player = currentPlayer.get();
            if (player != null) {
                if (sound == null || Intrinsics.areEqual(sound, player.getPath())) {
                    player.release();
                    currentPlayer.set(null);
                }
            }
        }
    }

    public void clearSounds() {
        // Replacing the adapter with an empty one whose callback only runs `end` leaves no sound
        // to tap.
        setAdapter(new SoldaNiaAdapter(null, true, NoOpSoundCallback.NO_OP, 1, null));
    }

    public void showSounds(String category, Map<String, String> sounds) {
        Intrinsics.checkNotNullParameter(sounds, "sounds");

        // The array's order fixes the order of items in the list.
        Pair[] reservedSounds = new Pair[]{
                TuplesKt.to("asus_sound_ringtone", ThemeInstaller.SoundType.Ringtone),
                TuplesKt.to("asus_sound_alarm", ThemeInstaller.SoundType.Alarm),
                TuplesKt.to("asus_sound_notification", ThemeInstaller.SoundType.Notification),
                TuplesKt.to("asus_sound_charging", ThemeInstaller.SoundType.ChargingSound),
                TuplesKt.to("asus_sound_lock", ThemeInstaller.SoundType.LockSound),
                TuplesKt.to("asus_sound_unlock", ThemeInstaller.SoundType.UnlockSound)};

        List<SoundItem> soundItems = new ArrayList<>();
        for(Pair pair: reservedSounds){
            SoundItem item = null;
            String value = sounds.get(pair.getFirst());
            if(value != null){
                String filePath = ((ThemeInstaller.SoundType) pair.getSecond()).getFilePath(getContext());
                // A key is skipped when it is absent from `sounds` or its type has no file path;
                // for example, a map holding only the alarm key yields a one-item list.
                item = filePath == null ? null : new SoundItem(((ThemeInstaller.SoundType) pair.getSecond()).getTitle(),filePath,value);
            }
            if(item != null) soundItems.add(item);
        }

        final class SoundListCallback extends Lambda implements Transform2 {
            SoundListCallback() {
                super(2);
            }

            public final void invoke(SoundItem soundItem, Function0 end) {
                Intrinsics.checkNotNullParameter(soundItem, "sound");
                Intrinsics.checkNotNullParameter(end, "end");

                // The item's file path is what plays, while its map value is only logged with the
                // category.
                SoundListView.playSound(SoundListView.this, soundItem.getPath(), end);
                EventTracker.INSTANCE.logSoldaNia(category, soundItem.getValue());
            }

            @Override
            public Object invoke(Object soundItem, Object end) {
                invoke((SoundItem) soundItem, (Function0) end);
                return Unit.INSTANCE;
            }
        }

        setAdapter(new SoldaNiaAdapter(soundItems, false, new SoundListCallback()));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stopping on detach keeps playback from outliving the view.
        stopAll(this, null, 1, null);
    }

    private static final class SoundPlayer {
        private final MediaPlayer player;
        private final String path;
        private final Function0 callback;

        public SoundPlayer(MediaPlayer player, String path, Function0 callback) {
            this.player = player;
            this.path = path;
            this.callback = callback;
        }

        public final MediaPlayer getPlayer() {
            return player;
        }

        public final String getPath() {
            return path;
        }

        /**
         * Errors while stopping or releasing are logged, not thrown, and `callback` runs in every
         * case, so each release produces exactly one end notification.
         */
        public final void release() {
            MediaPlayer mediaPlayer = player;
            if (mediaPlayer != null) {
                Throwable throwable = null;
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        AppLog.debug(AppLog.LogTag.DetailPage, path + " stop");
                    }
                    mediaPlayer.release();
                } catch (Throwable t) {
                    throwable = t;
                }

                if (throwable != null) {
                    AppLog.error(AppLog.LogTag.DetailPage, "Fail to release a media player. " + throwable.getMessage());
                }
            }
            if (callback != null) {
                callback.invoke();
            }
        }

        @Override
        public String toString() {
            return "SoundPlayer(player=" + player + ", sound=" + path + ", callback=" + callback + ")";
        }

        @Override
        public int hashCode() {
            // Fields are combined with the usual multiplier of 31, with null fields counting as 0.
            return ((((player == null ? 0 : player.hashCode()) * 31 + (path == null ? 0 : path.hashCode())) * 31) + (callback == null ? 0 : callback.hashCode()));
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;

            if (!(other instanceof SoundPlayer))
                return false;

            SoundPlayer player = (SoundPlayer) other;
            if (!Intrinsics.areEqual(this.player, player.player))
                return false;

            if (!Intrinsics.areEqual(this.path, player.path))
                return false;

            if (!Intrinsics.areEqual(this.callback, player.callback))
                return false;

            return true;
        }
    }
}
