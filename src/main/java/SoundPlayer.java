/*
 * Plays short notes through the Nokia Sound API, keeping a 4 by 12 grid of tone-sequence sounds
 * indexed by channel and column plus two WAV click sounds. playNote builds a tone sequence for a
 * column, row and time, and playTone stops the last tone before starting the new one, subject to a
 * priority. playTic and playTac play the WAV clicks while state is 2 and otherwise map their
 * frequency to a grid note through playFrequency. currentColumn and currentChannel record the last
 * tone started and drive stop, pause and isPlaying.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.InputStream;

final class SoundPlayer extends BaseScreen {
	/**
	 * Indexed [channel-1][column-1]; playTone creates a null slot on demand, and
	 * createToneSequence stops and clears every slot whenever it sees a new time.
	 */
	private Sound[][] sounds=null;
	/**
	 * Priority of the tone last started; a tone in an existing slot only plays at this priority or
	 * above, and a failed play resets it to 0.
	 */
	private volatile int priority=0;
	SoundPlayer(){
		this.sounds = new Sound[4][12];
		this.effectSounds=new Sound[2];	
		checkState();
	}
	/**
	 * Moves the initial state 0 to 2; because the constructor calls it, state starts at 2 and only
	 * playEffect's failure path lowers it.
	 */
	private boolean checkState(){
		if(this.state==0)
			this.state = 2;
		if(this.state>=2)
			return true;
		return false;
	}
	public final String[] getMediaInfo() {
		try {
			return new String[]{"audio/x-wav","audio/x-tone-seq"," - - - - -\nNOKIA UI API (3650)"};
		} catch (final Exception ex) {
			return null;
		}
	}
	private static boolean isSoundEnabled() {
		return true;
	}
	final boolean canVibrate() {
		return false;
	}
	final boolean hasLights() {
		return false;
	}
	/**
	 * Stops only the last recorded tone, not every slot, and ends vibration; pause does the same.
	 */
	final void stop() {
		if(this.currentColumn>0 && this.currentChannel>0){
			if(this.sounds[this.currentChannel-1][this.currentColumn-1]!=null){
				this.sounds[this.currentChannel-1][this.currentColumn-1].stop();
			}
		}
		DeviceControl.stopVibra();
	}
	final void pause() {
		if(this.currentColumn>0 && this.currentChannel>0){
			if(this.sounds[this.currentChannel-1][this.currentColumn-1]!=null){
				this.sounds[this.currentChannel-1][this.currentColumn-1].stop();
			}
		}
		DeviceControl.stopVibra();
	}
	public final boolean isPlaying() {
		if(this.currentColumn>0 && this.currentChannel>0){
			if(this.sounds[this.currentChannel-1][this.currentColumn-1]!=null) {
				if(this.sounds[this.currentChannel-1][this.currentColumn-1].getState()==Sound.SOUND_PLAYING){
					return true;
				}
			}
		}
		if(this.currentEffect>0) {
			if(this.effectSounds[this.currentEffect-1]!=null) {
				if(this.effectSounds[this.currentEffect-1].getState()==Sound.SOUND_PLAYING){
					return true;
				}
			}
		}
		return false;
	}
	private void stopAllSounds(){
		for(int i=0;i<4;i++){
			for(int j=0;j<12;j++){
				if(this.sounds[i][j]!=null){
					this.sounds[i][j].stop();
					this.sounds[i][j] = null;
				}
			}
		}	
	}
	/**
	 * Rebuilds all 48 tone sounds for the given time; without forceInit it does nothing and
	 * returns false when the time equals the last one used. An exception partway leaves the grid
	 * partly rebuilt and returns false.
	 */
	public final boolean prepareSounds(final long time,final boolean forceInit) {
		if (!forceInit && time==currentTime) return false;
		try{			
			for(int r=0;r<4;r++){
				for(int c=0;c<12;c++){
					if(sounds[r][c]!=null) {
						sounds[r][c].stop();
						sounds[r][c] = null;
					}
					sounds[r][c] = new Sound(this.createToneSequence(c+1,r+1,time), Sound.FORMAT_TONE);
					sounds[r][c].init(this.createToneSequence(c+1,r+1,time), Sound.FORMAT_TONE);
				}
			}
			return true;
        } catch (final Exception me) {
			return false;
        }	
	}
	private static final int[][] noteFrequencies = {
		{220, 440, 880, 1760, 3520, 7040},
		{233, 466, 932, 1865, 3729, 7458},
		{247, 494, 988, 1976, 3951, 7902},
		{262, 523, 1047, 2093, 4186, 8372},
		{277, 554, 1109, 2217, 4434, 8870},
		{294, 587, 1175, 2349, 4698, 9396},
		{311, 622, 1245, 2489, 4978, 9956},
		{330, 659, 1319, 2637, 5274, 10548},
		{349, 698, 1397, 2794, 5588, 11176},
		{370, 740, 1480, 2960, 5920, 11840},
		{392, 784, 1568, 3136, 6272, 12544},
		{416, 831, 1661, 3322, 6644, 13288}
	};
	private final static int[] cyclelength = {60,70,80,90,100,120,130,150,170,190,
		210,240,270,300,340,380,430,480,540,600,670,760,850,950,1070,1200,
		1350,1510,1700,1900,2140,2400};
	private final static byte[] volumelevels = {62,60,58,56,54,52,50,48,46,
		44,42,40,38,36,34,32,30,28,26,24,22,20,18,16,14,12,10,8,6,4,2,0};
	private final static byte[] noteBytes = { 72, 104, -120, 40, 72, 104, -120, -88, -56,
		-24, 8, 40 };
	private final static String[] octaveDigits = { "8", "9", "a", "b" };
	private final static String[] noteDigits = { "3", "3", "3", "2", "2", "2",
		"2", "2", "2", "2", "3", "3" };
	private byte volumeLevel=0;
	private byte[] createToneSequence(final int column,final int row,final long time){
		// A new time stops and clears every slot and recomputes volumeLevel from the first i where
		// time is below cyclelength[i], using volumelevels[i-1]. For time 200 the first larger
		// entry is 210 at i=10, so the level is volumelevels[9], 44. A time of 2400 or more
		// matches nothing and keeps the previous level; playNote clamps to 2399, which gives i=31
		// and level 2.
		if(this.currentTime!=time){
			this.currentTime = (int)time;
			this.stopAllSounds();
			int i = 0;
			for(i=0;i<32;i++){
				if(time<cyclelength[i]){
					if(i>0)
						volumeLevel=volumelevels[i-1];
					else
						volumeLevel=volumelevels[i];
					break;
				}
			}
		}
		// Rows above 4 reuse the last octave digit. The note code is the hexadecimal of the octave
		// and note digits cut to a byte: row 2, column 4 gives 0x92, 146, stored as -110.
		int octaveIndex = row-1;
		if (octaveIndex > 3)
			octaveIndex = 3;
		StringBuffer buffer = new StringBuffer();
		buffer.append("000000");
		buffer.append(octaveDigits[octaveIndex]);
		buffer.append(noteDigits[column - 1]);
		final byte noteCode = (byte) Integer.parseInt(buffer.toString(), 16);
		final byte noteByte = noteBytes[column - 1];
		return new byte[] { 2, 74, 58, 64, 4, 0, 7, volumeLevel, noteCode, noteByte, 0 };
	}
	private Sound[] effectSounds=null;
	private void playTone(final int priority,final byte[] data,final int column,final int row){
		if(isSoundEnabled()){
			try {
				// Gain is 2*volume-1 for a positive volume, so the default 128 gives 255, while 0
				// stays 0.
				int i=volume;
				if(i>0)
					i=2*i-1;
				// The last recorded tone is stopped before the priority check, so it stops even
				// when the new tone is then skipped.
				if(this.currentColumn>0 && this.currentChannel>0) {
					if(this.sounds[this.currentChannel-1][this.currentColumn-1]!=null) {
						this.sounds[this.currentChannel-1][this.currentColumn-1].stop();
					}
				}
				if(this.sounds[row-1][column-1]==null) {
					this.sounds[row-1][column-1]=new Sound(data, Sound.FORMAT_TONE);
					this.sounds[row-1][column-1].init(data, Sound.FORMAT_TONE);
					this.sounds[row-1][column-1].setGain(i);
					this.sounds[row-1][column-1].play(loop);
					this.priority=priority;
					this.currentColumn=column;
					this.currentChannel=row;
				}
				else if(priority>=this.priority){
					this.sounds[row-1][column-1].setGain(i);
					this.sounds[row-1][column-1].play(loop);
					this.priority=priority;
					this.currentColumn=column;
					this.currentChannel=row;					
				}
			}catch (final Exception e) {
				this.priority=0;
			}
		}
	}
	/**
	 * channel is 1 for tic and 2 for tac; each WAV sound is built once, then stopped if still
	 * playing and played once more.
	 */
	private void playEffect(final int channel,final byte[] data){
		try{
			if(this.effectSounds[channel-1]==null) {
				this.effectSounds[channel-1]=new Sound(data, Sound.FORMAT_WAV);
				this.effectSounds[channel-1].init(data, Sound.FORMAT_WAV);
			}
			int i=volume;
			if(i>0)
				i=2*i-1;
			this.effectSounds[channel-1].setGain(i);
			if(this.effectSounds[channel-1].getState()==Sound.SOUND_PLAYING){
				this.effectSounds[channel-1].stop();
			}
			this.effectSounds[channel-1].play(1);
		} catch (final Exception ex) {
			// A failing effect drops the state to 1, after which keys go through playFrequency
			// instead of clicks.
			this.priority=0;
			this.state=1;
		}
	}
	public final int getMode(){
		return this.state;
	}
	/**
	 * Ignored once state is 1 or less, so a failed effect cannot be undone through this method.
	 */
	public final void setMode(final int state){
		if(this.state>1)
			this.state = state;
	}
	public final int getFrequency(){
		return this.currentFrequency;
	}
	public final void setVolume(final int volume) {
		this.volume = volume;
	}
	public final void setLoopCount(final int loop) {
		this.loop = loop;
	}
	/**
	 * Does nothing when column or row is 0 or less; the time clamp keeps the volume lookup in
	 * createToneSequence within its table.
	 */
	final void playNote(final int column,final int row,long time,final int options) {
		if(column>0 && row>0){
			if(time>2399L)
				time = 2399L;
			this.playTone(3, this.createToneSequence(column,row,time), column, row);
		}
	}
	final void playTac(final int frequency) {
		if(this.state==2){
			this.currentFrequency = frequency;
			this.currentEffect = 2;
			if(this.tacBytes==null)
				this.tacBytes = getBytes("/tac.wav");
			this.playEffect(this.currentEffect, this.tacBytes);
		}else
			this.playFrequency(frequency);
	}
	final void playTic(final int frequency) {
		if(this.state==2){
			this.currentFrequency = frequency;
			this.currentEffect = 1;
			if(this.ticBytes==null)
				this.ticBytes = getBytes("/tic.wav");
			this.playEffect(this.currentEffect, this.ticBytes);
		}else
			this.playFrequency(frequency);
	}
	// Picks the first frequency table entry not below the given value and plays it.
	private void playFrequency(final int frequency) {
		// A new frequency is searched octave by octave across the table, then turned into a
		// 1-based column and channel, where columns from the fourth on move one channel up and the
		// channel is capped at 4. For 500 the first match is 523 at column 3 of octave 1, so
		// octave becomes 2, column 4 and channel 3. A repeated frequency reuses the stored column
		// and channel, so 0 at start plays nothing.
		if(frequency!=this.currentFrequency){
			int column = this.currentColumn;
			int match=0;
			int row;
			for(row=0;row<6;row++){
				for(column=0;column<12;column++){
					if(frequency<=SoundPlayer.noteFrequencies[column][row]){
						match = frequency;
						break;
					}
				}
				if(match>0)
					break;
			}
			if(column>=3)
				row++;
			column++;
			if(++row>4)
				row = 4;
			this.currentFrequency = frequency;
			this.currentColumn = column;
			this.currentChannel = row;			
		}
		this.playNote(this.currentColumn,this.currentChannel,200L,0);
	}
	final void vibrateShort() {
		vibra(50, 50L);
	}
	final void vibrateLong() {
		vibra(100, 100L);
	}
	private static void vibra(final int val,final long val2){
		try {
			DeviceControl.startVibra(val, val2);
		} catch (final Exception ex) {
		}
	}
	final void setLights(final boolean on) {
		try {
			if(on)
				DeviceControl.setLights(0, 100);
			else 
				DeviceControl.setLights(0, 0);							
		} catch (final Exception ex) {
		}
	}
	private int currentFrequency = 0,currentColumn=0,currentChannel=0,currentEffect=0,currentTime=0,volume=128,loop=1;
	private int state = 0;
	private byte[] ticBytes;
	private byte[] tacBytes;
	/**
	 * Reads one byte at a time, each kept in a char and cast back. Returns null on any failure.
	 */
	private byte[] getBytes(final String resource) {
		try {
			final InputStream stream=getClass().getResourceAsStream(resource);
			final StringBuffer s=new StringBuffer();
			final byte[] data=new byte[1];
			try {
				while(stream.read(data)!=-1)
					s.append((char)(data[0] & 0xff));
			}catch (final OutOfMemoryError e) {
				System.out.println("loadFile(out of mememory "+e.getMessage()+")");
			}
			stream.close();
			final byte[] r=new byte[s.length()];
			for(int i=0;i<r.length;i++)
				r[i]=(byte)s.charAt(i);
			System.gc();
			return r;
		}catch (final Exception e) {
			System.gc();
			return null;
		}
	}
	@Override
	public final void releaseNotes(long time) {
		// Not used
	}
	@Override
	public final void releaseAllNotes() {
		// Not used		
	}
	@Override
	public final void setInstrument(int program) {
		// Not used		
	}
	@Override
	public final int getMidiStatus() {
		return 1;
	}	
}
