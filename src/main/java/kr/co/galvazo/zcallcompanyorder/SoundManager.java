/*
 * Plays short sound resources through one SoundPool on the music stream, looked up by the caller's
 * own integer keys. create() must run before load or play, because it builds the pool, the key map
 * and the AudioManager. load() maps a key to the pool's sample id, and the play, stop, pause and
 * resume methods look that id up by key; destroy() unloads every loaded sample and releases the
 * pool.
 */
package kr.co.galvazo.zcallcompanyorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class SoundManager
{
	private static final String LOG_TAG = SoundManager.class.getSimpleName();
	private SoundPool mSoundPool;
	private HashMap<Integer, Integer> mSoundPoolMap;
	private AudioManager mAudioManager;
	private Context mContext;

	public SoundManager(Context context)
	{
		mContext = context;
	}

	public void create()
	{
		// Allows up to 17 sounds to play at once.
		mSoundPool = new SoundPool(17, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
	}

	public void destroy()
	{
		// The map is null before create() or after destroy(), so a second destroy() returns
		// without touching the released pool.
		if(mSoundPoolMap == null)
		{
			return;
		}

		Collection<Integer> col = mSoundPoolMap.values();
		Iterator<Integer> iter = col.iterator();
		int id = Integer.MIN_VALUE;
		
		while(iter.hasNext())
		{
			id = iter.next();
			mSoundPool.unload(id);
			
			Log.d(LOG_TAG, "destroy sound id " + id);
		}
		mSoundPool.release();
		mSoundPoolMap = null;
	}

	public void load(int key, int soundId)
	{
		Log.d(LOG_TAG, "load...");
		
		// A key that is already present keeps its first resource; the new soundId is ignored.
		if(mSoundPoolMap.containsKey(key))
		{
			return;
		}
		else
		{
			// SoundPool loads in the background, so a play right after load may stay silent until
			// loading finishes.
			mSoundPoolMap.put(key, mSoundPool.load(mContext, soundId, 1));
		}
	}

	public void play(int id)
	{
		Log.d(LOG_TAG, "play...");
		
		try
		{
			// The current music stream volume is passed as both the left and right volume.
			int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mSoundPool.play(mSoundPoolMap.get(id), streamVolume, streamVolume, 1, 0, 1f);
		}
		catch (Exception e)
		{
			Log.e("ZET_CALL", "play.. error ");
			return;
		}
	}

	public void playLoop(int id)
	{
		Log.d(LOG_TAG, "playLoop...");
		
		int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A loop count of -1 repeats until stopped; unlike play(), an unknown key throws out of
		// this method.
		mSoundPool.play(mSoundPoolMap.get(id), streamVolume, streamVolume, 1, -1, 1f);
	}
	
	public void stop(int id)
	{
		mSoundPool.stop(mSoundPoolMap.get(id));
	}
	
	public void pause(int id)
	{
		mSoundPool.pause(mSoundPoolMap.get(id));
	}
	
	public void resume(int id)
	{
		mSoundPool.resume(mSoundPoolMap.get(id));
	}
}
