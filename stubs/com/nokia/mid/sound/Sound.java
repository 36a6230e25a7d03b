package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's handset sound API (com.nokia.mid.sound.Sound), which only Nokia phones
 * carry and no registry serves. It makes no sound: the board uses
 * it only where com.nokia.mid.sound.SoundListener exists, which this stand-in does not provide,
 * so in MicroEmulator the board plays its sounds through AlertType.
 */
public class Sound {
    public Sound(int freq, long duration) {
    }

    public void init(int freq, long duration) {
    }

    /**
     * Silent in this stub, unlike Nokia's Sound, which plays the tone.
     */
    public void play(int loop) {
    }
}
