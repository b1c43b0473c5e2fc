package com.evrovan.speech.domain;

/**
 * A speaker voice offered by the conversion server: its id and display name.
 */
public class Tone {
    public String tone;
    public String name;

    @Override
    public String toString() {
        return name + "(" + tone + ")";
    }
}
