/*
 * Hold-to-talk recorder overlay. onPressToSpeakBtnTouch is fed the touch events of a separate
 * button: a press starts a MediaRecorder, and a release or cancel stops it. The view shows itself
 * while recording and hides again on stop. On release, a positive whole-second length goes to the
 * callback with the file path, zero shows a too-short toast, and -1 (nothing recording, for
 * example because start failed) does nothing.
 */
package com.bravivio.androidhxbase.hxvoice;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravivio.androidhxbase.R;
import com.hyphenate.util.PathUtil;

import java.io.File;
import java.io.IOException;

/**
 * 按住说话：按下开始录音并显示提示，松开结束并回调录音文件和秒数
 */
public class EaseVoiceRecorderView extends RelativeLayout {
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView hint = new TextView(context);
        hint.setText(R.string.androidhxbase_recording);
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        // 24 dp of padding around the hint, converted to pixels.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        hint.setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.color.androidhxbase_recorder_bg);
        addView(hint);
    }

    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        // Consumes down, up and cancel; any other action, such as a move, returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                int seconds = stopRecording();
                // Seconds are truncated, so 1.9 s of speech reports 1. Anything under one second
                // reports 0 and is treated as too short.
                if (seconds > 0) {
                    recorderCallback.onVoiceRecordComplete(voiceFile.getAbsolutePath(), seconds);
                } else if (seconds == 0) {
                    Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                // A cancelled gesture stops and releases the recorder with no callback and no
                // toast.
                stopRecording();
                return true;
        }
        return false;
    }

    private void startRecording() {
        // The name carries the current millisecond time, so each recording gets its own file in
        // the SDK voice folder.
        voiceFile = new File(PathUtil.getInstance().getVoicePath(), "voice" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        // AMR narrow-band, mono, at 8000 Hz, the sample rate AMR-NB encodes.
        recorder.setAudioSamplingRate(8000);
        recorder.setOutputFile(voiceFile.getAbsolutePath());
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "录音失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // Timing starts only after start() has succeeded.
        startTime = System.currentTimeMillis();
        setVisibility(View.VISIBLE);
    }

    /**
     * @return 录音秒数，没有在录音时为 -1
     */
    private int stopRecording() {
        // Hidden first, so the overlay disappears even when nothing was recording.
        setVisibility(View.GONE);
        if (recorder == null) return -1;
        try {
            // If stop throws, startTime is reset to now, so the computed length is 0 and the
            // caller shows the too-short toast.
            recorder.stop();
        } catch (RuntimeException e) {
            // 录音太短时 stop 会抛出异常，文件不可用
            startTime = System.currentTimeMillis();
        }
        recorder.release();
        recorder = null;
        // Elapsed milliseconds are divided by 1000 with integer truncation; for example, 3400 ms
        // gives 3.
        return (int) ((System.currentTimeMillis() - startTime) / 1000);
    }

    /**
     * Receives the file path and the whole-second length, only for recordings of at least one
     * second.
     */
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }
}
