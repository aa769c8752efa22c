/**
 * Default, silent sound engine. The query methods report tone mode 1, MIDI status 1, no media
 * info, and no vibration or lights.
 */
class BaseScreen {
	  boolean canVibrate() {
		return false;
	  }
	  boolean hasLights() {
	    return false;
	  }
	  void pause() {}
	  void stop() {}

	  /*
	   * default behavior
	   * @return always false
	   */
	  public boolean isPlaying() {
	    return false;
	  }
	  public void releaseAllNotes() {}

	  /*
	  	 * default behavior
	  	 * @return always false
	  	 */
	  public boolean prepareSounds(long time, boolean force) {
	    return false;
	  }
	  void playTac(int frequency) {}
	  void playTic(int frequency) {}

	  public int getMode() {
	    return 1;
	  }
	  public void setMode(int mode) {}
	  public int getMidiStatus() {
		  return 1;
	  }
	  public int getFrequency() {
		  return 0;
	  }
	  public void setVolume (int volume){}
	  public void setLoopCount (int loopCount){}
	  void playNote(int semitone, int octaveNumber, long duration, int slot){}
	  void setLights(boolean on){}
	  void vibrateShort(){}
	  void vibrateLong(){}
	  public String[] getMediaInfo(){
		  return null;
	  }
	  public void setInstrument(int program){}
	  public void releaseNotes(long now){}
}
