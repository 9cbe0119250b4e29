/*
 * Plays short sound effects from raw resources through MediaPlayerHelper. Each one-shot cue first
 * checks the app's message-tone preference and stays silent when it is off. The two calling tones
 * ignore that preference: each creates its own MediaPlayer, loops it, starts it and returns it.
 * The caller holds that player and must stop it, or the tone never ends.
 */
package com.renvovan.rainbowchat.logic.chat_friend.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.eva.android.MediaPlayerHelper;
import com.albelio.assistant.R;
import com.renvovan.rainbowchat.utils.PreferencesToolkits;

public class PromtHelper {
    /** 跳动语音通知 */
    public static void toJifenPromt(final Context context) {
        // The preference is read on every call, so turning tones off takes effect from the next
        // cue onward.
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_tojifen);
        }
    }

    /** 正在录音音效 */
    public static void voiceRecordingPromt(Context context) {
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_voice_recording);
        }
    }

    /** 正在发送语音音效 */
    public static void voiceSendPromt(Context context) {
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_voice_send);
        }
    }

    /** 录音结束音效 */
    public static void voiceStopedPromt(Context context) {
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_voice_stoped);
        }
    }

    /** 新朋友加成功提示音 */
    public static void newFriendAddSucessPromt(Context context) {
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_new_friend_add_sucess);
        }
    }

    /** 通用提示音（弱提示音） */
    public static void tixintPromt(Context context) {
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_prompt);
        }
    }

    /** 通用消息提示音（强提示音） */
    public static void messagePromt(Context context) {
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_msg);
        }
    }

    /**
     * Same pattern as the other one-shot cues, using the playend resource.
     */
    public static void playendPromt(Context context) {
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_playend);
        }
    }

    /** 语音通话等待音效（循环播放，不受消息提示音开关影响） */
    public static MediaPlayer callingPromt(Context context) {
        // A new player is created on every call, so calling this twice leaves two loops running
        // unless the first is stopped.
        MediaPlayer mediaPlayer = MediaPlayerHelper.getInstance(context).createMediaPlayer(R.raw.audio_calling);
        mediaPlayer.setLooping(true);
        // Playback begins before the player is returned. The caller cannot set it up before sound
        // starts.
        mediaPlayer.start();
        return mediaPlayer;
    }

    /**
     * Same as callingPromt with a different resource, and also independent of the tone preference.
     */
    public static MediaPlayer calling2Promt(Context context) {
        MediaPlayer mediaPlayer = MediaPlayerHelper.getInstance(context).createMediaPlayer(R.raw.audio_calling2);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
        return mediaPlayer;
    }

    public static void rapidDidongdidongdiPromt(Context context) {
        if(PreferencesToolkits.isAPPMsgToneOpen(context)) {
            // Like the other one-shot cues, this is fire-and-forget: the caller gets no handle to
            // stop it.
            MediaPlayerHelper.getInstance(context).play(R.raw.audio_rapid_didongdidongdi);
        }
    }
}
