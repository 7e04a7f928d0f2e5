/*
 * The service hands every client the same ServiceStub binder, and all playback state lives in that
 * stub behind synchronized methods. A queue of audio ids is turned into a play order by makeOrder.
 * step walks that order, openCurrent loads one track through a MediaStore query into the single
 * MediaPlayer, and play starts it. Each state change goes out through notifyChange as a broadcast
 * carrying the loaded track's fields. When a track ends, the completion callback either restarts
 * it or steps on.
 */
package com.sylerex.music;

import java.util.Random;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.provider.MediaStore;

/**
 * Plays a queue of MediaStore audio ids with one MediaPlayer and tells the app of each change
 * by the broadcasts MusicActivity listens for.
 */
public class MediaPlaybackService extends Service {
    /**
     * Any shuffle value other than SHUFFLE_NONE makes makeOrder shuffle. With REPEAT_NONE, step
     * stops at the end of the order. Any other repeat value wraps around, and REPEAT_CURRENT also
     * replays a finished track.
     */
    private static final int SHUFFLE_NONE = 0;
    private static final int REPEAT_NONE = 0;
    private static final int REPEAT_CURRENT = 1;

    /**
     * openCurrent reads the cursor by position, so the order here fixes its indices: 0 path, 1
     * title, 2 album, 3 artist, 4 album id, 5 artist id. Reordering these breaks that mapping.
     */
    private static final String[] COLUMNS = {
        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID
    };

    private final ServiceStub mBinder = new ServiceStub();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Releases the stub's player; the binder must not be used for playback after this.
        mBinder.mPlayer.release();
        super.onDestroy();
    }

    private class ServiceStub extends IMediaBgtPlaybackService.Stub implements MediaPlayer.OnCompletionListener {
        private final MediaPlayer mPlayer = new MediaPlayer();
        private final Random mRandom = new Random();
        private long[] mQueue = new long[0];
        private int[] mOrder = new int[0];  // queue indices in play order
        private int mStep;                  // index of the current track in mOrder
        /**
         * An index into mQueue, not into mOrder. open and setQueuePosition accept any value, and
         * openCurrent rejects out-of-range ones.
         */
        private int mPlayPos;
        private int mRepeatMode = REPEAT_NONE;
        private int mShuffleMode = SHUFFLE_NONE;
        // The loaded track; mPath is null while nothing is loaded.
        private String mPath, mTrack, mAlbum, mArtist;
        /**
         * -1 marks "nothing loaded" and is sent as the "id" extra in that state.
         */
        private long mAudioId = -1, mAlbumId = -1, mArtistId = -1;

        ServiceStub() {
            mPlayer.setOnCompletionListener(this);
        }

        /**
         * Cloning keeps later changes to the caller's array out of the queue; a null list throws
         * NullPointerException here. The track is only loaded and prepared, not started, so the
         * caller must still call play.
         */
        public synchronized void open(long[] list, int position) {
            mQueue = list.clone();
            mPlayPos = position;
            makeOrder();
            openCurrent();
        }

        /**
         * Returns the queue array itself, not a copy.
         */
        public synchronized long[] getQueue() {
            return mQueue;
        }

        public synchronized int getQueuePosition() {
            return mPlayPos;
        }

        /**
         * Rebuilding the order makes a shuffled order start at the newly chosen track.
         */
        public synchronized void setQueuePosition(int index) {
            mPlayPos = index;
            makeOrder();
            openCurrent();
        }

        /**
         * Clamps the range to the queue and returns how many ids were removed, 0 when the clamped
         * range is empty. Example: queue of 5, remove 3..4 while track 4 is current: count 2, new
         * length 3, ids 0..2 kept, the current track is stopped, and the position becomes min(3,
         * 2) = 2. Removing a range before the current track only shifts the position down by
         * count. The stop sends no broadcast.
         */
        public synchronized int removeTracks(int first, int last) {
            first = Math.max(first, 0);
            last = Math.min(last, mQueue.length - 1);
            if (last < first) {
                return 0;
            }
            int count = last - first + 1;
            long[] queue = new long[mQueue.length - count];
            System.arraycopy(mQueue, 0, queue, 0, first);
            System.arraycopy(mQueue, last + 1, queue, first, queue.length - first);
            mQueue = queue;
            if (mPlayPos >= first && mPlayPos <= last) {
                stop();
                mPlayPos = Math.max(0, Math.min(first, queue.length - 1));
            } else if (mPlayPos > last) {
                mPlayPos -= count;
            }
            makeOrder();
            return count;
        }

        public synchronized boolean isPlaying() {
            // Checking mPath first keeps this false after a reset or a failed load, without
            // relying on the player's state.
            return mPath != null && mPlayer.isPlaying();
        }

        public synchronized void stop() {
            // reset returns the player to its idle state, which openCurrent needs before it can
            // call setDataSource again.
            mPlayer.reset();
            mPath = mTrack = mAlbum = mArtist = null;
            mAudioId = mAlbumId = mArtistId = -1;
        }

        public synchronized void pause() {
            if (isPlaying()) {
                mPlayer.pause();
                notifyChange("com.sylerex.music.playstatechanged");
            }
        }

        public synchronized void play() {
            // Loads the current track only when none is loaded; if that load fails, nothing
            // starts.
            if (mPath == null && !openCurrent()) {
                return;
            }
            // Starting only a stopped player keeps repeated calls from sending extra
            // playstatechanged broadcasts.
            if (!mPlayer.isPlaying()) {
                mPlayer.start();
                notifyChange("com.sylerex.music.playstatechanged");
            }
        }

        /**
         * Going back from the first step wraps to the last, since the end check in step only
         * applies when moving past the end.
         */
        public synchronized void prev() {
            step(-1);
        }

        public synchronized void next() {
            step(1);
        }

        public synchronized long duration() {
            return mPath == null ? 0 : mPlayer.getDuration();
        }

        public synchronized long position() {
            return mPath == null ? 0 : mPlayer.getCurrentPosition();
        }

        /**
         * The int cast truncates positions beyond int range, and the requested position is
         * returned rather than the one the player reached.
         */
        public synchronized long seek(long pos) {
            if (mPath == null) {
                return 0;
            }
            mPlayer.seekTo((int) pos);
            return pos;
        }

        public synchronized String getPath() {
            return mPath;
        }

        public synchronized long getAudioId() {
            return mAudioId;
        }

        public synchronized long getAlbumId() {
            return mAlbumId;
        }

        public synchronized long getArtistId() {
            return mArtistId;
        }

        public synchronized String getTrackName() {
            return mTrack;
        }

        public synchronized String getAlbumName() {
            return mAlbum;
        }

        public synchronized void setShuffleMode(int shufflemode) {
            mShuffleMode = shufflemode;
            makeOrder();
        }

        public synchronized int getShuffleMode() {
            return mShuffleMode;
        }

        public synchronized void setRepeatMode(int repeatmode) {
            mRepeatMode = repeatmode;
        }

        public synchronized int getRepeatMode() {
            return mRepeatMode;
        }

        /**
         * REPEAT_CURRENT restarts the loaded track without reloading it, so no metachanged
         * broadcast is sent.
         */
        public synchronized void onCompletion(MediaPlayer mp) {
            if (mRepeatMode == REPEAT_CURRENT) {
                mPlayer.seekTo(0);
                mPlayer.start();
            } else {
                step(1);
            }
        }

        // The play order is the queue itself, or with shuffle on a random order that starts
        // at the current track.
        private void makeOrder() {
            // This is an inside-out shuffle. Without shuffle j equals i, so mOrder[i] becomes i
            // and the order is the queue order. With shuffle, each new index is swapped with a
            // random earlier slot in 0..i, which yields a random permutation.
            mOrder = new int[mQueue.length];
            for (int i = 0; i < mOrder.length; i++) {
                int j = (mShuffleMode == SHUFFLE_NONE) ? i : mRandom.nextInt(i + 1);
                mOrder[i] = mOrder[j];
                mOrder[j] = i;
            }
            // Finds the step holding mPlayPos; if mPlayPos is out of range, mStep ends at
            // mOrder.length.
            for (mStep = 0; mStep < mOrder.length && mOrder[mStep] != mPlayPos; mStep++);
            // Swaps the current track to the front so a shuffled run begins with it. Example:
            // order [2,0,1] with mPlayPos 0 gives mStep 1, then order [0,2,1] with mStep 0.
            if (mShuffleMode != SHUFFLE_NONE && mStep < mOrder.length) {
                mOrder[mStep] = mOrder[0];
                mOrder[0] = mPlayPos;
                mStep = 0;
            }
        }

        private void step(int delta) {
            int count = mOrder.length;
            if (count == 0) {
                return;
            }
            // Example with 3 steps: from step 2, next without repeat stops and broadcasts
            // playbackcomplete; with repeat, (2+1+3)%3 = 0 wraps. Going back from step 0 gives
            // (0-1+3)%3 = 2.
            if (mStep + delta >= count && mRepeatMode == REPEAT_NONE) {
                stop();
                notifyChange("com.sylerex.music.playbackcomplete");
                return;
            }
            mStep = (mStep + delta + count) % count;
            mPlayPos = mOrder[mStep];
            // On a failed load, openCurrent has already broadcast openfaild, so play is skipped.
            if (openCurrent()) {
                play();
            }
        }

        // Loads the track at mPlayPos, ready to play, or sends openfaild.
        private boolean openCurrent() {
            // Stopping first clears the old track's fields, so a failure leaves nothing loaded. An
            // out-of-range position returns false without any broadcast.
            stop();
            if (mPlayPos < 0 || mPlayPos >= mQueue.length) {
                return false;
            }
            Cursor c = getContentResolver().query(
                    ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mQueue[mPlayPos]),
                    COLUMNS, null, null, null);
            try {
                if (c != null && c.moveToFirst()) {
                    // mPath and the other fields are set only after prepare succeeds. Any
                    // exception resets the player, and both that case and a missing row fall
                    // through to the openfaild broadcast. The finally block closes the cursor on
                    // every path, including the successful return.
                    mPlayer.setDataSource(c.getString(0));
                    mPlayer.prepare();
                    mPath = c.getString(0);
                    mTrack = c.getString(1);
                    mAlbum = c.getString(2);
                    mArtist = c.getString(3);
                    mAlbumId = c.getLong(4);
                    mArtistId = c.getLong(5);
                    mAudioId = mQueue[mPlayPos];
                    notifyChange("com.sylerex.music.metachanged");
                    return true;
                }
            } catch (Exception e) {
                mPlayer.reset();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            notifyChange("com.sylerex.music.openfaild");
            return false;
        }

        private void notifyChange(String what) {
            // Extras come from the current fields, so after stop they carry -1 and nulls. A
            // metachanged broadcast sent from openCurrent reports playing as false, because the
            // track is not yet started.
            Intent i = new Intent(what);
            i.putExtra("id", mAudioId);
            i.putExtra("artist", mArtist);
            i.putExtra("album", mAlbum);
            i.putExtra("track", mTrack);
            i.putExtra("playing", isPlaying());
            sendBroadcast(i);
        }
    }
}
