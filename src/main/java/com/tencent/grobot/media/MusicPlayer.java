/*
 * Downloads audio from a URL into a cache directory and plays it with MediaPlayer. The cached file
 * is named by the MD5 of the URL and reused when it exists. playOnline and stop only post
 * messages. handleMessage runs the download, playback and teardown one after another on a private
 * HandlerThread, so the player fields are touched in sequence there. Results reach a Listener as
 * int codes: the error codes and event codes share one range of distinct values. destroy clears
 * the queue, posts a final stop and quits the thread once that stop has run.
 */
package com.tencent.grobot.media;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.tencent.grobot.api.system.Encrypt;
import com.tencent.grobot.api.system.Files;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MusicPlayer implements Handler.Callback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private final static String[] MIME_MP3 = {"audio/mpeg", "audio/x-mpeg"};
    private final static String[] MIME_WAV = {"audio/x-wav"};

    private static final int MSG_STOP = 1;
    private static final int MSG_PLAY_ONLINE = 0;

    /**
     * Error codes take 0 to 3 and event codes 4 to 6, so one onEvent call can report either kind.
     */
    public static final int ERROR_URL = 0;
    public static final int ERROR_UNKNOWN_TYPE = 1;
    public static final int ERROR_DOWNLOAD_FAILED = 2;
    public static final int ERROR_PLAY_FAILED = 3;

    public static final int EVENT_READY = 4;
    public static final int EVENT_COMPLETE = 5;
    public static final int EVENT_STOP = 6;

    private static final String TAG = "MusicPlayer";

    private MediaPlayer player;
    private AudioManager audioManager;

    private final String cacheDir;

    private final Context context;

    private Listener listener;

    private HandlerThread thread;
    private Handler handler;

    /**
     * Only permanent focus loss stops playback; transient losses are ignored. The stop is posted,
     * so teardown still runs on the worker thread.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                stop();
            }
        }
    };

    /**
     * Prefers the Application's base context, then the application context, then the given
     * context. The result is used for the cache directory, system services and audio focus.
     */
    public MusicPlayer(Context context) {
        if (context instanceof Application) {
            Context base = ((Application) context).getBaseContext();
            if (base != null) {
                this.context = base;
            } else {
                this.context = context;
            }
        } else {
            Context app = context.getApplicationContext();
            if (app instanceof Application) {
                Context base = ((Application) app).getBaseContext();
                if (base != null) {
                    this.context = base;
                } else {
                    this.context = app;
                }
            } else {
                this.context = context;
            }
        }

        cacheDir = getCacheDir();
        File f = new File(cacheDir);
        boolean check;
        // A plain file in the way is deleted; check only records the outcome for the log.
        if (f.exists()) {
            if (!f.isDirectory()) {
                check = f.delete();
            } else {
                check = true;
            }
        } else {
            check = f.mkdirs();
        }
        TLog.d(TAG, "cache=" + cacheDir + ", check=" + check);

        // The handler is bound to this thread's looper with this object as callback, so every
        // message is handled off the caller's thread.
        thread = new HandlerThread("Music-Player");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    /**
     * cancel stops playback first, and EVENT_STOP is sent only when both flags are set. Audio
     * focus is given up even when no player exists. playInternal passes (true, false) to replace a
     * player silently, MSG_STOP passes (true, true), and completion passes (false, true), which
     * sends no stop event.
     */
    private void delPlayer(boolean cancel, boolean cancelEvent) {
        if (cancel && cancelEvent) {
            onEvent(EVENT_STOP);
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            audioManager = null;
        }
        if (player == null) {
            return;
        }
        if (cancel) {
            player.stop();
        }
        player.setOnPreparedListener(null);
        player.setOnCompletionListener(null);
        player.release();
        player = null;
    }

    /**
     * Returns true only when the whole body was written to the cache file. Each failure has
     * already sent its own error event.
     */
    private boolean download(String urlStr) {
        URL url;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException mue) {
            onEvent(ERROR_URL);
            return false;
        }
        String type;
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // The HEAD request's content type is only logged. A failure to connect here is
            // reported as ERROR_URL, not as a download failure.
            c.setRequestMethod("HEAD");
            c.connect();
            type = c.getContentType();
        } catch (IOException e) {
            onEvent(ERROR_URL);
            return false;
        }
        // Same MD5 naming as handleMessage, so later requests find this file.
        String name = Encrypt.md5(urlStr);
        TLog.d(TAG, "playOnline, contentType=" + type + ", dest=" + name);
        File save = new File(cacheDir, name);
        try {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestMethod("GET");
            c.setDoOutput(false);
            c.connect();

            try (FileOutputStream fos = new FileOutputStream(save); InputStream is = c.getInputStream()) {
                byte[] buf = new byte[1024];
                int read;
                // Copies in 1 KB chunks until read returns -1 at end of stream. Try-with-resources
                // closes both streams even on error.
                while ((read = is.read(buf)) > 0) {
                    fos.write(buf, 0, read);
                }
            }
        } catch (IOException e) {
            // drop the partial file so it is not played from the cache later
            save.delete();
            onEvent(ERROR_DOWNLOAD_FAILED);
            return false;
        }
        TLog.d(TAG, "download done.");
        return true;
    }

    /**
     * With mounted external storage: before API 23 the public storage root, from 23 on the app's
     * external files directory, or null if that is unavailable. Otherwise the internal files
     * directory. The path always ends in grobot/sounds.
     */
    private String getCacheDir() {
        String root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File external;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                external = Environment.getExternalStorageDirectory();
            } else {
                external = context.getExternalFilesDir("");
            }
            if (external != null) {
                root = external.getAbsolutePath() + File.separator + "grobot/sounds";
            } else {
                root = null;
            }
        } else {
            root = context.getFilesDir().getAbsolutePath() + File.separator + "grobot/sounds";
        }
        return root;
    }

    private void onEvent(int event) {
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    private void playInternal(String path) {
        // This clears the player field, so a fresh MediaPlayer is built for every play.
        delPlayer(true, false);
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
        }
        // Focus is requested again because delPlayer has just given it up.
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            //noinspection deprecation
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        try {
            // prepare() blocks the worker thread until the source is ready. An IOException sends
            // ERROR_PLAY_FAILED and leaves the player for the next delPlayer.
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException ioe) {
            onEvent(ERROR_PLAY_FAILED);
        }
    }

    public void destroy() {
        // Pending messages are dropped; the player is released by a stop on its own thread, after
        // the message running there, before the thread quits.
        handler.removeCallbacksAndMessages(null);
        stop();
        thread.quitSafely();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PLAY_ONLINE:
                String url = (String) msg.obj;
                // Drops play requests queued behind this one. If three playOnline calls are queued
                // before the thread picks up the first, only the first URL plays.
                handler.removeMessages(MSG_PLAY_ONLINE);

                String fileName = Encrypt.md5(url);
                File out = new File(cacheDir, fileName);

                boolean suc;
                // An existing regular file counts as cached and skips the download. A directory
                // with that name is removed and the audio downloaded again.
                if (out.exists()) {
                    if (out.isDirectory()) {
                        Files.deleteRecursive(out);
                        suc = download(url);
                    } else {
                        suc = true;
                    }
                } else {
                    suc = download(url);
                }

                if (suc) {
                    playInternal(out.getAbsolutePath());
                }

                break;
            case MSG_STOP:
                // A stop also discards queued play requests, so nothing starts after it.
                handler.removeMessages(MSG_PLAY_ONLINE);
                delPlayer(true, true);

                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * May be replaced at any time; null silences all events.
     */
    public void listener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        TLog.d(TAG, "complete");
        onEvent(EVENT_COMPLETE);

        delPlayer(false, true);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        TLog.d(TAG, "ready");
        onEvent(EVENT_READY);
    }

    /**
     * Safe to call from any thread because it only enqueues; the download and playback happen on
     * the worker thread.
     */
    public void playOnline(String url) {
        Message msg = Message.obtain();
        msg.what = MSG_PLAY_ONLINE;
        msg.obj = url;
        handler.sendMessage(msg);
    }

    public void stop() {
        Message msg = Message.obtain();
        msg.what = MSG_STOP;
        handler.sendMessage(msg);
    }

    /**
     * Receives both ERROR_* and EVENT_* codes through this single method.
     */
    public interface Listener {
        void onEvent(int event);
    }
}
