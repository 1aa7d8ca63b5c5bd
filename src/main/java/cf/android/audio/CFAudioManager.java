/*
 * Plays short sound effects and one looping background track through a single shared instance.
 * Effects are loaded into a SoundPool under string keys: soundMap holds their sample IDs, and
 * streamMap holds the stream IDs of effects that are looping now, so each key loops at most once
 * until it is stopped. Background music goes to a MusicPlayer task, which builds and starts a
 * MediaPlayer off the main thread. Stopping and pausing reach that player through the task.
 */
package cf.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;
import android.os.Handler;

import java.util.HashMap;

public class CFAudioManager implements OnLoadCompleteListener {
	
	public SoundPool soundPool;
	public HashMap<String, Integer> soundMap;
	public HashMap<String, Integer> streamMap;
	public MediaPlayer mp;
	private static CFAudioManager instance=null;
	protected Context mContext;
	
	MusicPlayer musicPlayer;
	

	public CFAudioManager(Context c) {
		mContext = c;
		soundMap = new HashMap<String, Integer>();		
		streamMap = new HashMap<String, Integer>();		
		// Up to 10 streams can sound at once on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);
	}


	/**
	 * Creates the instance lazily on the first call and keeps that first Context; contexts passed
	 * on later calls are ignored.
	 */
	public static CFAudioManager sharedInstance(Context c) {
		if (instance==null) {
			instance = new CFAudioManager(c);
		}
		return instance;
	}

	public void loadSound(int resourceID, String key) {
		// load returns a sample ID at once while decoding goes on in the background, so a play
		// before onLoadComplete may stay silent.
		int audio_id = soundPool.load(this.mContext, resourceID, 1);
		this.soundMap.put(key, audio_id);
	}

	public void playSound(String key) {
		// The key must have been loaded first, because unboxing the null from an unknown key
		// throws NullPointerException.
		int audio_id = this.soundMap.get(key);

		// A key whose looping stream still plays is skipped until stopSound stops it, whatever
		// other keys were played in between.
		if (streamMap.get(key) == null){
			     // A loop count of -1 repeats the sample until stopSound, at full volume on both
			     // sides and normal rate; the stream ID replaces the sample ID here.
			     audio_id = this.soundPool.play(audio_id, 1, 1, 1, -1, 1f);
		    this.streamMap.put(key, audio_id);
		}
		
	}
	
	public void stopSound(String key) {
		
		if (streamMap.get(key) != null) {
			int audio_id = streamMap.get(key);
			this.soundPool.stop(audio_id);
			streamMap.remove(key);
		}
	}

	public void playSoundWithDelay(final String key, int milliseconds) {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			public void run() {
				CFAudioManager.this.playSound(key);			
			}
        }, milliseconds);
	}
	
	public void playBackground(int resourceID){
		

	  	  // isPlaying turns true only after the task has started its player. A new task is made
	  	  // each time because an AsyncTask runs only once.
	  	  if (musicPlayer == null || !musicPlayer.isPlaying()) {
	  	
			musicPlayer = new MusicPlayer(mContext);
			musicPlayer.execute(resourceID);

	 	  }

 
	}
	
	public void stopBackground(){
		if (musicPlayer != null)
		  musicPlayer.stopMusic();  
	}
	
	public void pauseBackground(){
		// The player is the one the background task made.
		if (musicPlayer != null) mp = musicPlayer.mp;
		if (mp != null)
		mp.pause();
		
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
		System.out.println("Loaded " + status);
	}

 
}
