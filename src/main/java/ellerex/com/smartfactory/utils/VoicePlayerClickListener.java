/*
 * Plays one chat voice message at a time through a single MediaPlayer shared by all instances, and
 * animates the message bubble's icon while it plays. Each instance binds a context, an icon view
 * and a message. playVoice restores the previously playing icon, releases any earlier player, and
 * routes audio to the speaker or the earpiece according to the "UseSpeaker" preference. It then
 * prepares and starts the local file. The shared player is released either on completion or by
 * releaseMediaPlayer, and both paths put the audio mode back to normal.
 */
package ellerex.com.smartfactory.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;

import java.io.File;
import java.io.IOException;

import ellerex.com.smartfactory.BaseApplication;
import ellerex.com.smartfactory.R;

public class VoicePlayerClickListener {

    private EMMessage			currentMessage;
    private ImageView currentImageView;
    private Context context;
    /**
     * Static so that starting any message stops whatever another instance is playing.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Together with lastMessage, remembers which bubble was last started so its icon can be
     * restored when another one starts.
     */
    private static ImageView lastImageView;
    private static EMMessage lastMessage;


    public VoicePlayerClickListener(Context context, ImageView currentImageView, EMMessage currentMessage) {
        this.context = context;
        this.currentImageView = currentImageView;
        this.currentMessage = currentMessage;
    }

    public void playVoice() {
        // Restores the old icon even if that playback already finished; setting the same static
        // image again is harmless.
        if (lastImageView != null && lastMessage != null) {
            resetImageView(lastImageView, lastMessage);
        }
        lastImageView = currentImageView;
        lastMessage = currentMessage;

        // Only one player ever exists; the previous one is fully released before a new one is
        // created.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        VoiceMessageBody voiceMessageBody = (VoiceMessageBody) currentMessage.getBody();
        mediaPlayer = new MediaPlayer();

        // Defaults to the speaker when the preference has never been set.
        boolean isSpeaker = SPUtils.getInstance().getBoolean("UseSpeaker", true);

        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Speaker mode uses MODE_NORMAL with the ring stream, while earpiece mode switches to
        // MODE_IN_CALL and the voice-call stream, so both the mode and the stream change together.
        if (isSpeaker) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }



        String filePath = "";
        // A received message whose status is not SUCCESS leaves the path empty, and an empty path
        // is never played.
        if (currentMessage.direct == EMMessage.Direct.RECEIVE) {
            if (currentMessage.status == EMMessage.Status.SUCCESS) {
                filePath = voiceMessageBody.getLocalUrl();
            }
        } else {
            filePath = voiceMessageBody.getLocalUrl();
        }
        File file = new File(filePath);
        if (!file.exists()) {
            UITools.showToast(context, "语音文件不存在，无法播放");
        } else {
            if (!TextUtils.isEmpty(filePath)) {
                try {
                    mediaPlayer.setDataSource(filePath);
                    Log.e("devlog", "voice file path = " + filePath);
                    // prepare is synchronous, so an unreadable file throws IOException here and
                    // only the error toast is shown.
                    mediaPlayer.prepare();
                    // On completion the player is released, the audio mode returns to normal and
                    // this bubble's static icon comes back.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.release();
                            mediaPlayer = null;
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            resetImageView(currentImageView, currentMessage);
                        }
                    });
                    mediaPlayer.start();
                    startAnimation(currentImageView, currentMessage);
                } catch (IOException e) {
                    e.printStackTrace();
                    UITools.showToast(context, "播放语音出错");
                }
            }
        }

    }

    /**
     * The animated drawables must be AnimationDrawable resources, otherwise the cast below throws;
     * sent messages use the right-facing animation and received ones the left-facing one.
     */
    private void startAnimation(ImageView currentImageView, EMMessage currentMessage) {
        if (currentMessage.direct == EMMessage.Direct.SEND) {
            currentImageView.setImageResource(R.drawable.voice_right_anim);
        } else {
            currentImageView.setImageResource(R.drawable.voice_left_anim);
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) currentImageView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Swaps in the static waveform matching the message direction; any exception is only logged.
     */
    private void resetImageView(ImageView currentImageView, EMMessage currentMessage) {
        try {
            if (currentMessage.direct == EMMessage.Direct.SEND) {
                currentImageView.setImageResource(R.mipmap.ic_voice_wave_right);
            } else {
                currentImageView.setImageResource(R.mipmap.ic_voice_wave_left);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops playback from outside any instance. It does nothing when no player exists, and in that
     * case the audio mode is left as it is. The bubble icon is not reset here.
     */
    public static void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            ((AudioManager) BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
        }
    }
}
