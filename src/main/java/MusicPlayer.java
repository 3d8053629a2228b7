/*
 * Plays the game's MIDI resources through one shared Player, indexing fixed nine-slot tables by
 * track number. probeTracks must run first, because play and stop return early for any track it
 * did not find. Starting a track always closes the current player, so only one sound plays at a
 * time; pauseTrack and resumeTrack park a music track and restart it later.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer extends Canvas {
	/**
	 * Kind 0 tracks (0 to 2) are gated by musicEnabled, and kind 1 tracks (3 to 8) by sfxEnabled.
	 */
	public static final byte[] trackKinds = {0, 0, 0, 1, 1, 1, 1, 1, 1};
	public static boolean[]  trackReady = new boolean[9];
	public static Player[] trackPlayers = new Player[9];
	public static Player currentPlayer;
	public static int loopCount = -1;
	public static int currentTrack = -1;
	public static int pendingTrack = -1;
	
	public MusicPlayer() {
		setFullScreenMode(true);
	}


	public static void probeTracks() {
		int MAX_FILES = 9;
		int i;
		for(i=0;i<MAX_FILES;i++) {
			try {
				trackReady[i] = false;
				InputStream in = GameMIDlet.midlet.getClass().getResourceAsStream("/"+i+".mid");
				if( in != null) {
					trackReady[i] = true;
					in.close();
				}
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public static void playTrack(int track, int loopCount) {
		try {
			if (! trackReady[track] ) return;

			// Runs even when the new track then turns out to be muted, so requesting a disabled
			// track still silences the old one.
			if (currentPlayer != null) {
				currentPlayer.deallocate();
				currentPlayer.stop();
				currentPlayer.close();
				currentPlayer = null;
			}
			if(trackKinds[track] == 0 && MainCanvas.musicEnabled || trackKinds[track] == 1 && MainCanvas.sfxEnabled) {
				currentPlayer = Manager.createPlayer(GameMIDlet.midlet.getClass().getResourceAsStream("/"+track+".mid"), "audio/midi");
				MusicPlayer.loopCount = loopCount;
				// MMAPI rejects a loop count of 0, so 0 is mapped to -1, which loops without end.
				if (loopCount == 0) MusicPlayer.loopCount = -1;
				currentPlayer.setLoopCount(MusicPlayer.loopCount);
				currentPlayer.start();
				currentTrack = track;
			}
		} catch(Exception ex) { 
		}
	}

	public static void stopTrack(int track) {
		try {
			if (! trackReady[track] ) return;
			if(currentPlayer != null && currentTrack == track) {
				currentPlayer.stop();
				currentPlayer.close();
				currentPlayer = null;
				currentTrack = -1;
			}
		} catch(Exception ex) {
		}
	}
	public static void stopPlayer() {
		try {
			// Only kind 0 tracks are stopped here; a playing kind 1 track keeps going.
			if(currentPlayer != null && trackKinds[currentTrack] == 0) {
				currentPlayer.stop();
				currentPlayer.close();
				currentPlayer = null;
				currentTrack = -1;
			}
		} catch(Exception ex) {
		}
	}

	public static void pauseTrack() {
		if(currentPlayer != null && currentPlayer.getState() == Player.STARTED && currentTrack != -1 && trackKinds[currentTrack] == 0) {
			pendingTrack = currentTrack;
			stopPlayer();
		}
	}


	public static void resumeTrack() {
		// Any failure, including a pendingTrack of -1, is caught inside playTrack; pendingTrack is
		// cleared only once playback has started, so a muted track stays pending.
		playTrack(pendingTrack, 0);
		
		if(currentPlayer != null && currentPlayer.getState() == Player.STARTED) {
			pendingTrack = -1; 
		}
	}
	
	public static void vibrate(int duration) {
		if(MainCanvas.vibrationEnabled) Display.getDisplay(GameMIDlet.midlet).vibrate(duration);
	}
	
	public void paint(Graphics g) {

	}

}
