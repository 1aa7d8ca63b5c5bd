package cf.android.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;

/**
 * Creates and starts a looping MediaPlayer on a background thread; stopMusic stops it.
 */
public class MusicPlayer extends AsyncTask<Integer, Void, Void> {

	MediaPlayer       mp;
	Context   context;
	private boolean         playing = false;
	
	public MusicPlayer(Context c) {
		context = c;
	}
	


	public void stopMusic(){
		if (mp != null)
		mp.stop();
		
		// Set even when mp is still null, so a stop before the task runs lets a second track
		// start.
		playing=false;
	}
	
    @Override
    protected Void doInBackground(Integer... arg0) {

    	int resource = arg0[0];
         
        System.out.println("Resource "+resource);
        
    	// create returns null when the resource cannot be prepared, which makes the next line
    	// throw.
    	MediaPlayer __mp = MediaPlayer.create(context, resource);
    	__mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	__mp.setLooping(true);
    	__mp.start();
    	
    	mp = __mp;
    	
    	playing = true;
    	
		return null;
	  
    }

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

}
