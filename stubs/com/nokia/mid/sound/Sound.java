package com.nokia.mid.sound;

/**
 * Stand-in for the handset's Nokia UI tone player, which no registry serves. It plays nothing
 * aloud; it keeps the player's state: stopped until played, playing after play, and stopped
 * again after stop.
 */
public class Sound {
    public static final int SOUND_STOPPED = 1;

    private static final int SOUND_PLAYING = 0;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
