package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API tone player, which no package registry serves. It keeps
 * the tune and whether it is playing, and makes no noise.
 */
public class Sound {
    private byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        playing = false;
    }

    /**
     * The loop count is ignored, and playing stays true until stop or init, whereas the Nokia
     * player stops by itself when the tune ends.
     */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
