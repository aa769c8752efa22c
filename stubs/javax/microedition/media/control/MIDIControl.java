// Stand-in for the phone's JSR-135 MIDI control, which no registry serves: only the members
// MidiTonePlayer calls. The emulator has no MIDI device player, so nothing implements it here.
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface MIDIControl extends Control {
    int NOTE_ON = 0x90;

    void setChannelVolume(int channel, int volume);

    void setProgram(int channel, int bank, int program);

    void shortMidiEvent(int type, int data1, int data2);
}
