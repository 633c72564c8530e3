/*
 * Plays a local audio book file with MediaPlayer inside a started service, driven by intents that
 * the static intent helpers build. onStartCommand dispatches on the action. Playing prepares the
 * file synchronously, seeks to the passed position, posts MediaEvent updates on EventBus and
 * starts a thread that reports progress every 500 ms to EventBus and the home-screen widget. Pause
 * and cancel release the player, so the next play builds a new one. Pause stores the position in
 * lastPlayItem so that ACTION_RESUME can restart from it. The static isPlaying and bookId let
 * other classes read the state without binding.
 */
package net.telretec.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.telretec.AppApplication;
import net.telretec.event.MediaEvent;
import net.telretec.model.BaseItem;
import net.telretec.util.Constant;
import net.telretec.views.widget.RecommendWidget;

import org.greenrobot.eventbus.EventBus;

public class MediaService extends Service {
    public static final String ACTION_PLAY = "net.telretec.action_media_play";
    public static final String ACTION_PAUSE = "net.telretec.action_media_pause";
    public static final String ACTION_CANCEL = "net.telretec.action_media_cancel";
    public static final String ACTION_SET_SPEED = "net.telretec.action_media_set_speed";
    public static final String ACTION_RESUME="net.telretec.action_media_resume";

    public static final String EXTRA_PLAY_SPEED = "net.telretec.play.speed";
    public static final String EXTRA_BOOK_ID = "net.telretec.bookid";
    public static final String EXTRA_BOOK_POSITION = "net.telretec.position";
    public static final String EXTRA_BOOK_PATH = "net.telretec.bookpath";
    public static final String EXTRA_BOOK_NAME = "net.telretec.book.name";
    public static final String EXTRA_BOOK_COVER = "net.telretec.book.cover.url";
    /**
     * Status codes carried in MediaEvent: 1 for playing, 3 for paused, 4 for cancelled.
     */
    public static final int STATUS_PAUSE = 3;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_CANCEL = 4;
    /**
     * Start offset in milliseconds used by the next onPrepared seek. It comes from the intent,
     * from lastPlayItem on resume, or from pauseMusic, and is cleared after each seek.
     */
    private int currentLength;


    /**
     * Static so that isPlaying() works without a service instance. onPrepared sets it, and pause,
     * cancel and onDestroy clear it.
     */
    private static boolean isPlaying;
    private static String bookId;
    private MediaPlayer mMediaPlayer;
    /**
     * Remembers the last item that started playing and its paused position. ACTION_RESUME acts
     * only if its path was set by a successful prepare in this service instance.
     */
    private BaseItem lastPlayItem=new BaseItem();

    public MediaService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public interface PlayProgressListener {
        void onProgress(int current, int duration, int status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer=null;
        }

        isPlaying = false;
        super.onDestroy();
    }

    public static boolean isPlaying() {
        return isPlaying;
    }

    public static String getBookId() {
        return bookId;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            currentLength = 0;
            String action = intent.getAction();
            // Every intent overwrites the static bookId, including pause and cancel intents, which
            // carry no id. After those, getBookId returns null until the next play or resume.
            bookId=intent.getStringExtra(EXTRA_BOOK_ID);
            String path = intent.getStringExtra(EXTRA_BOOK_PATH);
            // Intents without a position, such as pause or resume, give 0 here.
            currentLength = intent.getIntExtra(EXTRA_BOOK_POSITION, 0);
            String bookName=intent.getStringExtra(EXTRA_BOOK_NAME);
            String bookCover=intent.getStringExtra(EXTRA_BOOK_COVER);
            switch (action) {
                case ACTION_PLAY:
                    if(!TextUtils.isEmpty(path)) {
                        playMusic(bookId,path,bookName,bookCover);
                    }
                    break;
                case ACTION_RESUME:
                    // The resume position is whatever setAudioBookLastProgress last stored, which
                    // happens only in pauseMusic.
                    if(!TextUtils.isEmpty(lastPlayItem.getAudioBookFilePath())){
                        currentLength=lastPlayItem.getAudioBookLastProgress();
                        bookId=lastPlayItem.getFileId();
                        playMusic(lastPlayItem.getFileId(),lastPlayItem.getAudioBookFilePath(),lastPlayItem.getName(),lastPlayItem.getIconUrl());
                    }
                    break;
                case ACTION_PAUSE:
                    pauseMusic();
                    break;
                case ACTION_CANCEL:
                    cancelPlay();
                    break;
                case ACTION_SET_SPEED:
                    // An intent without a speed extra gives 1, which is normal speed.
                    float speed=intent.getFloatExtra(EXTRA_PLAY_SPEED,1);
                    setPlaySpeed(speed);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    private void setPlaySpeed(float speed) {
        // The speed applies only while the player is playing and on API 23 or later; otherwise the
        // request is dropped. It is not stored, so a player rebuilt after pause starts at normal
        // speed.
        if (mMediaPlayer != null&&mMediaPlayer.isPlaying()) {
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
            }
        }

    }



    /**
     * Reuses the existing player or creates one. reset() returns it to the idle state so that
     * setDataSource accepts a new file. The prepare() call below is synchronous and blocks the
     * calling thread until the file is ready. Any exception, such as a missing file, is printed,
     * and no event or widget update is sent.
     */
    public void playMusic(final String bookId,String file, final String bookName, final String bookCover) {
        if(mMediaPlayer==null) {
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.reset();

        try {
            mMediaPlayer.setDataSource(file);

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // currentLength is in milliseconds. For example, intentPlay with lastParse
                    // 90000 starts playback 1.5 minutes in.
                    mediaPlayer.seekTo(currentLength);
                    mediaPlayer.start();
                    isPlaying = true;
                    // The first event reports position 0 but carries the name and cover for the
                    // UI; later progress events leave those empty.
                    EventBus.getDefault().post(new MediaEvent(0, 0, STATUS_PLAYING, bookName, bookCover));

                    //SeekBar进度条更新监听
                    listenerThread = new Thread(new SeekBarThread(new PlayProgressListener() {
                        @Override
                        public void onProgress(int current, int duration, int status) {

                            EventBus.getDefault().post(new MediaEvent(current, duration, status,"",""));
                            notifyDesktopWidget("com.telretec.action.widget.updateBook.button",bookCover,bookName,current,duration);
                        }
                    }));
                    try {
                        listenerThread.start();
                    } catch (Exception e) {
                    }
                    // Passing -1 for progress makes notifyDesktopWidget send a status-only update
                    // without progress extras.
                    notifyDesktopWidget("com.telretec.action.widget.notify.status",bookCover,bookName,-1,-1);
                    // The offset has been used; clearing it keeps it from applying to another
                    // prepare.
                    currentLength = 0;
                    // Saves what ACTION_RESUME needs to restart this file; the saved progress is
                    // left for pauseMusic to set.
                    lastPlayItem.setName(bookName);
                    lastPlayItem.setFileId(bookId);
                    lastPlayItem.setAudioBookFilePath(file);
                    lastPlayItem.setIconUrl(bookCover);

                }
            });
            // the listener is set first: a player may report "prepared" from within prepare()
            mMediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Replaced on every prepare. The old thread is not joined; it stops on its own once its loop
     * condition fails.
     */
    private Thread listenerThread;

    private class SeekBarThread implements Runnable {
        private PlayProgressListener mListener;

        public SeekBarThread(PlayProgressListener listener) {
            mListener = listener;
        }

        @Override
        public void run() {
            // The loop ends when the player is released to null or stops playing, whether by
            // pause, cancel or reaching the end. That happens up to 500 ms after the change.
            while (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                int current = mMediaPlayer.getCurrentPosition();
                int duration = mMediaPlayer.getDuration();
                mListener.onProgress(current, duration, STATUS_PLAYING);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The pause event is posted before the player is checked, so it goes out even when nothing is
     * playing. The position is saved to both currentLength and lastPlayItem before release(),
     * because the released player cannot be queried.
     */
    public void pauseMusic() {
        try {
            EventBus.getDefault().post(new MediaEvent(0, 0, STATUS_PAUSE, "", ""));
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
                currentLength = mMediaPlayer.getCurrentPosition();
                lastPlayItem.setAudioBookLastProgress(mMediaPlayer.getCurrentPosition());
                mMediaPlayer.release();
                mMediaPlayer = null;
                isPlaying = false;
                notifyDesktopWidget("com.telretec.action.widget.notify.status",lastPlayItem.getIconUrl(),lastPlayItem.getName(),-1,-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike pause, this saves no position, so a later resume restarts from the last paused
     * position, if there was one.
     */
    private void cancelPlay() {
        try {
            EventBus.getDefault().post(new MediaEvent(0, 0, STATUS_CANCEL, "", ""));
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                isPlaying = false;
                notifyDesktopWidget("com.telretec.action.widget.notify.status",lastPlayItem.getIconUrl(),lastPlayItem.getName(),-1,-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void intentPause(Context context) {
        Intent intent = new Intent(context, MediaService.class);
        intent.setAction(MediaService.ACTION_PAUSE);
        context.startService(intent);
    }

    public static void resumePlay(Context context){
        Intent intent = new Intent(context, MediaService.class);
        intent.setAction(MediaService.ACTION_RESUME);
        context.startService(intent);
    }

    public static void intentCancel(Context context) {
        Intent intent = new Intent(context, MediaService.class);
        intent.setAction(MediaService.ACTION_CANCEL);
        context.startService(intent);
    }

    /**
     * The path is built from Constant.DOWNLOAD_DIR directly, not from the download preference. For
     * example, name "Book" with file type "mp3" gives DOWNLOAD_DIR + "/Book.mp3".
     */
    public static void intentPlay(Context context, BaseItem item, int lastParse) {
        Intent intent = new Intent(context, MediaService.class);
        intent.setAction(MediaService.ACTION_PLAY);
        intent.putExtra(EXTRA_BOOK_ID, item.getFileId());
        intent.putExtra(EXTRA_BOOK_POSITION, lastParse);
        intent.putExtra(EXTRA_BOOK_PATH, Constant.DOWNLOAD_DIR+"/"+item.getName()+"."+item.getFileType());
        intent.putExtra(EXTRA_BOOK_NAME, item.getName());
        intent.putExtra(EXTRA_BOOK_COVER, item.getIconUrl());
        context.startService(intent);
    }

    public static void intentSetSpeed(Context context,float speed) {
        Intent intent = new Intent(context, MediaService.class);
        intent.putExtra(EXTRA_PLAY_SPEED, speed);
        intent.setAction(MediaService.ACTION_SET_SPEED);
        context.startService(intent);
    }

    /**
     * Sends an explicit broadcast to RecommendWidget. Progress and duration are added only when
     * progress is greater than 0, so -1 or a position of 0 leaves them out.
     */
    private void notifyDesktopWidget(String action,String iconUrl,String name,int progress,int duration){
        Intent intent=new Intent(AppApplication.getContext(),RecommendWidget.class);
        intent.setAction(action);
        intent.putExtra("coverurl",iconUrl);
        intent.putExtra("bookname",name);
        if(progress>0) {
            intent.putExtra("progress", progress);
            intent.putExtra("duration",duration);
        }
        sendBroadcast(intent);
    }
}
