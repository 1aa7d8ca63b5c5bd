package cf.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

/**
 * Creates and starts a looping MediaPlayer on a background thread; stopMusic stops and releases it.
 */
public class MusicPlayer extends AsyncTask<Integer, Void, Void> {

	volatile MediaPlayer mp;
	Context   context;
	private boolean         playing = false;
	
	public MusicPlayer(Context c) {
		context = c;
	}
	


	public synchronized void stopMusic(){
		// A stop before the task has started its player keeps it from starting at all.
		cancel(false);
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		
		// Set even when mp is still null, so a stop before the task runs lets a second track
		// start.
		playing=false;
	}
	
    @Override
    protected Void doInBackground(Integer... params) {

    	int resource = params[0];
         
        System.out.println("Resource "+resource);
        
    	// create returns null when the resource cannot be prepared, which makes the next line
    	// throw.
    	MediaPlayer player = MediaPlayer.create(context, resource);
    	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	player.setLooping(true);
    	synchronized (this) {
    		if (isCancelled()) {
    			player.release();
    			return null;
    		}
    		player.start();
    		
    		mp = player;
    		
    		playing = true;
    	}
    	
		return null;
	  
    }

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

}
