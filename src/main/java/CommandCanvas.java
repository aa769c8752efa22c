/*
 * Routes painting, key presses and soft commands to the active screen, checking the overlay first,
 * then the main screen, and falling back to the loading screen when neither is set. Two command
 * slots are kept, one for a BACK or EXIT command and one for any other type; each holds the latest
 * command of its kind, which is also passed to the overlay when one is present. Key -7 fires the
 * non-back command, and -6 fires the back command or, when none is set, the other one. The loading
 * screen must be set whenever the other two are null, since it is used without a null check.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that forwards commands, keys and painting to the active screen.
 */
final class CommandCanvas extends FullCanvas implements Navigator {
    private MusicScreen mainScreen = null;
    private GameView loadingScreen = null;
    private MenuScreen overlay = null;
    /**
     * Latest added command whose type is neither BACK nor EXIT.
     */
    private Command cmd1 = null;
    /**
     * Latest added BACK or EXIT command; key -6 prefers this slot over cmd1.
     */
    private Command cmd2 = null;

    /**
     * Sets the form parameter.
     * 
     * @param form value of the parameter.
     */
    public final void setMainScreen(final MusicScreen form) {
        this.mainScreen = form;
    }

    /**
     * Sets the overlayScreen parameter.
     * 
     * @param overlayScreen
     *            value of the parameter.
     */
    public final void setOverlay(final MenuScreen overlayScreen) {
        this.overlay = overlayScreen;
    }

    /**
     * Sets the screen parameter.
     * 
     * @param screen value of the parameter.
     */
    public final void setLoadingScreen(final GameView screen) {
        this.loadingScreen = screen;
    }

    /**
     * Adds a command.
     * 
     * @param command
     *            value of the command parameter.
     */
    public final void addCommandWithListener(final Command command) {
        // A second command of the same kind replaces the first in its slot, so keys can reach at
        // most one command of each kind.
        if (command.getCommandType() == Command.BACK || command.getCommandType() == Command.EXIT)
            this.cmd2 = command;
        else
            this.cmd1 = command;
        if (this.overlay != null) {
        	this.overlay.addCommand(command);
        }
    }

    /**
     * Removes a command.
     * 
     * @param command
     *            value of the parameter.
     */
    public final void removeCommandWithListener(final Command command) {
        // Clears the slot by command type alone, even when a different command of that kind is
        // stored there.
        if (command.getCommandType() == Command.BACK || command.getCommandType() == Command.EXIT)
            this.cmd2 = null;
        else
            this.cmd1 = null;
        if (this.overlay != null) {
        	this.overlay.removeCommand(command);
        }
    }
    public final void hideNotify() {
        if (this.mainScreen != null)
            this.mainScreen.pause();
    }
    public final void showNotify() {
        if (this.mainScreen != null)
            this.mainScreen.resume();
    }
    public final void keyPressed(final int keyCode) {
        // When cmd1 is null this condition fails and, since -7 is not -6, control reaches the last
        // branch and -7 is forwarded as an ordinary key.
        if (keyCode == -7 && this.cmd1 != null) {
            if (this.overlay != null) {
            	this.overlay.onCommand(this.cmd1);
            	return;
            }
            if (this.mainScreen != null) {
            	this.mainScreen.handleCommand(this.cmd1, this);
            	return;
            }
            this.loadingScreen.handleCommand(this.cmd1, this);
        } else if (keyCode == -6) {
            if (this.cmd2 != null) {
                if (this.overlay != null) {
                	this.overlay.onCommand(this.cmd2);
                	return;
                }
                if (this.mainScreen != null) {
                	this.mainScreen.handleCommand(this.cmd2, this);
                	return;
                }
                this.loadingScreen.handleCommand(this.cmd2, this);
                return;
            }
            if (this.cmd1 != null) {
                if (this.overlay != null) {
                	this.overlay.onCommand(this.cmd1);
                	return;
                }
                if (this.mainScreen != null) {
                	this.mainScreen.handleCommand(this.cmd1, this);
                	return;
                }
                this.loadingScreen.handleCommand(this.cmd1, this);
            }
        } else {
        	if (this.overlay != null) {
        		this.overlay.onKey(keyCode);
        		return;
        	}
            if (this.mainScreen != null) {
            	this.mainScreen.handleKey(keyCode);
            	return;
            }
            this.loadingScreen.handleKeyAction(keyCode);
        }
    }
    /**
     * Releases reach the main screen only: they are dropped for the two command keys and while an
     * overlay is set, and the loading screen never receives them.
     */
    public final void keyReleased(final int keyCode) {
        if (keyCode == -6 || keyCode == -7)
            return;
        if (this.overlay != null)
            return;
        if (this.mainScreen != null)
        	this.mainScreen.handleRelease();

    }
    public final void paint(final Graphics g) {
        if (this.overlay != null) {
        	this.overlay.paint(g);
            return;
        }
        if (this.mainScreen != null) {
        	this.mainScreen.paint(g);
            return;
        }
        this.loadingScreen.paintScreen(g);
    }
}
