/*
 * Push-to-talk recorder panel, driven entirely by the button's touch listener. Pressing calls
 * startRecord, which writes an AMR file named after the current time into the audio folder and
 * starts volumnTask. Lifting calls stopRecord(true), which stops the recorder and hands the file
 * and whole seconds elapsed to the listener. A cancelled gesture deletes the file instead.
 * recorder is non-null exactly while recording.
 */
package ellerex.com.smartfactory.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import ellerex.com.smartfactory.R;
import ellerex.com.smartfactory.utils.FileUtils;
import ellerex.com.smartfactory.utils.UITools;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 聊天页面的录音面板：按住按钮录音，松开后把录音文件和时长(秒)交给监听器，两侧的音量条显示当前音量
 */
public class AudioRecorderView extends LinearLayout {
    @ViewInject(id = R.id.audio_record_hint_tv)
    TextView hintText;
    @ViewInject(id = R.id.audio_record_btn)
    Button recordButton;
    @ViewInject(id = R.id.audio_record_volumn_left)
    VolumnView leftVolumnView;
    @ViewInject(id = R.id.audio_record_volumn_right)
    VolumnView rightVolumnView;

    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;
    private Handler handler = new Handler();
    private AudioRecordCompleteListener listener;

    public interface AudioRecordCompleteListener {
        void onAudioRecordComplete(File audioRecordFile, int length);
    }

    public AudioRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(context, R.layout.audio_recorder_view, this);
        FinalActivity.initInjectedView(this, view);
        // 左边的音量条从中间向左增长，右边的向右增长
        rightVolumnView.setMode(VolumnView.Mode.LEFT_TO_RIGHT);
        recordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecord();
                        break;
                    case MotionEvent.ACTION_UP:
                        stopRecord(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        stopRecord(false);
                        break;
                }
                // Returning true consumes the press, so this view also gets the later UP or CANCEL
                // that ends the recording.
                return true;
            }
        });
    }

    public void setOnAudioRecordCompleteListener(AudioRecordCompleteListener listener) {
        this.listener = listener;
    }

    private void startRecord() {
        audioFile = new File(FileUtils.getAudioRecordDir() + File.separator + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and set to null, so the coming ACTION_UP finds
            // no recording and returns early.
            recorder.release();
            recorder = null;
            UITools.showToast(getContext(), "录音失败");
            return;
        }
        // elapsedRealtime is used so that a wall-clock change during recording does not alter the
        // length.
        startTime = SystemClock.elapsedRealtime();
        hintText.setText("松开发送");
        handler.post(volumnTask);
    }

    /**
     * @param send 松开手指时为true，把录音交给监听器；手势被取消时丢弃录音
     */
    private void stopRecord(boolean send) {
        if (recorder == null) {
            return;
        }
        // Stops the volume updates first and zeroes both bars, so the panel shows silence at once.
        handler.removeCallbacks(volumnTask);
        leftVolumnView.setVolumn(0);
        rightVolumnView.setVolumn(0);
        hintText.setText("按住说话");
        try {
            // stop throws when no audio was captured, as after a very short press; the error is
            // logged and release still runs.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        // Truncates to whole seconds: 1.9 s gives 1, and 0.8 s gives 0, which counts as too short
        // and deletes the file.
        int length = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (!send || length < 1) {
            if (send) {
                UITools.showToast(getContext(), "录音时间太短");
            }
            audioFile.delete();
            return;
        }
        if (listener != null) {
            listener.onAudioRecordComplete(audioFile, length);
        }
    }

    // 每100毫秒按录音的最大振幅刷新音量条
    private Runnable volumnTask = new Runnable() {
        @Override
        public void run() {
            if (recorder != null) {
                // Scales the largest amplitude since the last call, 0 to 32767, into 0 to 100: for
                // example, 16384 gives 50.
                int volumn = recorder.getMaxAmplitude() * 100 / 32767;
                leftVolumnView.setVolumn(volumn);
                rightVolumnView.setVolumn(volumn);
                // Reposts itself only while a recording runs, so the loop ends once recorder is
                // null.
                handler.postDelayed(this, 100);
            }
        }
    };
}
