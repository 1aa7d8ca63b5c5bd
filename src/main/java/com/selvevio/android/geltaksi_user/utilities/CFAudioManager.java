/*
 * Plays short sound effects through one shared SoundPool, looked up by string key. sharedInstance
 * builds the object once and keeps the first context it gets, ignoring later ones. The constructor
 * queues two sounds for loading, and playSound or playSoundWithDelay later plays them by key.
 */
package com.selvevio.android.geltaksi_user.utilities;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;

import com.elitis.taksibul.R;

import java.util.HashMap;

public class CFAudioManager implements SoundPool.OnLoadCompleteListener
{
  protected Context mContext;
  public MediaPlayer mp;
  public SoundPool soundPool;
  public HashMap<String, Integer> soundMap;
  
  private static CFAudioManager instance;
  
  public static CFAudioManager sharedInstance(Context context)
  {
    if (instance == null) 
    {
      instance = new CFAudioManager(context);
    }
    
    return instance;
  }
  
  public CFAudioManager(Context context)
  {
    mContext = context;
    
    soundMap = new HashMap<String, Integer>();
    
    // Up to four sounds can play at once, on the music stream.
    soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    soundPool.setOnLoadCompleteListener(this);

    loadSound(R.raw.ring, "Ring");
    loadSound(R.raw.taxi_ok, "Taxi");
  }
  
  public void loadSound(int resourceID, String key)
  {
    // Loading is asynchronous, so the returned id can be stored now but plays nothing until
    // loading finishes.
    int audio_id = soundPool.load(mContext, resourceID, 1);
    soundMap.put(key, audio_id);
  }
  
  public void playSound(String key)
  {
    // The key must have been loaded before, because an unknown key gives null and unboxing it
    // throws.
    int audio_id = soundMap.get(key);
    soundPool.play(audio_id, 1, 1, 1, 0, 1f);
  }

  public void playSoundWithDelay(final String key, int milliseconds)
  {
    // The Handler binds to the calling thread's looper, so this must be called from a thread that
    // has one.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        playSound(key);
      }
    }, milliseconds);
  }

  @Override
  public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
  {
    System.out.println("Loaded " + sampleId);
  }
}
