/**
 * Default, do-nothing screen hooks. The query methods report a single-span, mode 1 screen with no
 * items that is never busy and can't be closed.
 */
class BaseScreen {
	  boolean canClose() {
		return false;
	  }
	  boolean isBusy() {
	    return false;
	  }
	  void onEnter() {}
	  void onExit() {}

	  /*
	   * default behavior
	   * @return always false
	   */
	  public boolean onBack() {
	    return false;
	  }
	  public void onUpdate() {}

	  /*
	  	 * default behavior
	  	 * @return always false
	  	 */
	  public boolean onEvent(long time, boolean status) {
	    return false;
	  }
	  void onKeyUp(int keyCode) {}
	  void onKeyDown(int keyCode) {}

	  public int getMode() {
	    return 1;
	  }
	  public void setIndex(int index) {}
	  public int getSpan() {
		  return 1;
	  }
	  public int getOffset() {
		  return 0;
	  }
	  public void onScroll (int index){}
	  public void onSelect (int index){}
	  void layout(int type, int settings, long timeRemaining, int screenFlags){}
	  void setVisible(boolean flag){}
	  void onStart(){}
	  void onStop(){}
	  public String[] getItems(){
		  return null;
	  }
	  public void onRemove(int index){}
	  public void onTimeout(long timeout){}
}
