/*
 * Keeps one shared sound pool with a single preloaded clip, and plays that clip along with a
 * half-second vibration. The Context from the first getInstance call is kept for every later call.
 * playVoiceStart always vibrates, and it plays the clip at the music stream's maximum volume
 * unless the ringer is set to silent.
 */
package com.chat.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.evdarex.R;

/**声音管理器
 *
 */
public class SoundManager {
	
	private Context context;
	
	/**
	* 用于播放声音（频繁触发，提高用户体验）
	*/
	private SoundPool soundPool;
	
	private static SoundManager instance =null;
	
	public static SoundManager getInstance(Context context){
		if(instance ==null){
			instance = new SoundManager(context);
		}
		return instance;
	}
    private SoundManager(Context context) {
        this.context = context;
	   // Up to five streams can play at once; play below uses sample ID 1, relying on this being
	   // the first load into the pool.
	   soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
	   soundPool.load(context, R.raw.circles, 1);
    }
    public void playVoiceStart(int soundId)
    {
    	AudioManager mAudioManager=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    	Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      
    	vibrator.vibrate(500);
    	boolean silentChange = mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    	if (!silentChange) {
    		AudioManager audiomanage=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    		// 返回音乐流的最大音量
    		int max=audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // 第一个参数为声音ID，第二、三个为左右声道音量
            soundPool.play(1, max, max, 0, 0, 1f);
        }
    }
}
