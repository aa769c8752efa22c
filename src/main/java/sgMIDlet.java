/*
 * Runs a set of music tools as a MIDP application. startup detects the device, chooses a sound
 * backend and a canvas class by probing for classes, and loads registration and settings from
 * record stores. It then reads the localized tip and help lines and shows a splash screen before
 * the menu. Screen changes go through showMenu, openPlayer and showSplash. These share the
 * menuScreen, playerScreen and splashScreen references and dispose the screen they replace.
 * Soft-key commands and menu picks arrive at commandAction and handleMenuAction, which branch on
 * the current menu id. Registration is checked locally by validateKey, or fetched over HTTP
 * through sendRequest and onResponse.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Acts both as the MIDlet and as the CommandListener of every form it builds, so soft-key input
 * ends up in commandAction, and menu selections are routed in through handleMenuAction.
 */
public class sgMIDlet extends MIDlet implements CommandListener {

    //settings
    public int bpmMin = 0;
    /**
     * These values round-trip through the settings store as records 5 to 17 in loadSettings and
     * saveSettings. startup gives them defaults when that store is missing or cannot be parsed.
     */
    public int beatsPerBar = 0;
    public int freqLow = 0;
    public int freqHigh = 0;
    public int stepCount = 0;
    public int volumeLevel = 0;
    public int gridDivision = 0;
    public int bpmMax = 0;
    public int lastPattern = 0;
    public byte meterCode = 0;
    /**
     * Localized text table, rebuilt by setLanguage. buildForms and showMenu read every label from
     * it, so it must be loaded before either runs.
     */
    private DizLoader strings;
    public String language = null;
    public Display display;
    /**
     * At most one screen of each kind is kept. skipSplash, showMenu and openPlayer dispose and
     * null the screen they replace.
     */
    private GameView splashScreen = null;
    private MusicScreen playerScreen = null;
    private MenuScreen menuScreen = null;
    private Command cancelCmd, startCmd, pauseCmd, continueCmd,
            okCmd, playerMenuCmd, backCmd, goCmd;
    private Canvas playCanvas = null, menuCanvas = null;
    /**
     * False only while the player runs unpaused. pauseApp reads it to decide whether playback must
     * be paused.
     */
    public boolean inMenu = true;
    public boolean fullScreen = false;
    public boolean soundOn = true, vibrationOn = true, backlightOn = true;
    /**
     * firstRun turns true once settings were loaded or a language was chosen. started keeps
     * startApp from running startup twice. alertPending defers an alert that had no target screen
     * until the next showMenu.
     */
    private boolean firstRun = false,
            started = false, alertPending = false;
    private TextField nameField = null, keyField = null;
    private StringItem idItem = null, keyItem = null;
    private Form registerForm = null, keyForm, giroEditForm = null;
    /**
     * Registration id and key, kept as records 1 and 2 of the application store.
     */
    private String codeId = null, keyValue = null;
    private TextField giroNameField = null, bpmField = null;

    //detected device
    public boolean supportsSound = true;
    /**
     * Device flags, reset and set from a device code by applyDeviceType. detectDeviceType presets
     * some of them at launch.
     */
    public boolean smallScreen = false;
    public boolean legacyDevice = false;
    public boolean narrowScreen = false;
    /**
     * True only for device code 206.
     */
    public boolean flipPhone = false;
    /**
     * Remembered highlights, where -1 means nothing to restore. pendingSelection holds the
     * main-menu position, menuSelection the submenu position, and hintSelection the position
     * inside the tip or help list. A deviceType of 0 means no device was detected.
     */
    private int pendingSelection = -1, menuSelection = 0,
            hintSelection = 0, deviceType = 0;
    //store names
    private static final String APP_STORE = new String("amxb_gmt20_app");
    private static final String SET_STORE = new String("mxb_gmt20_set");
    private static final String GIRO_STORE = new String("mxb_gmt20_g");
    /**
     * Saved as the last settings record. Without stored settings it starts as a four-character
     * pattern.
     */
    StringBuffer patternBuffer = null;
    /**
     * Graphics anchor for soft-key labels, chosen per device code: right by default, left for
     * codes 205 to 207, centred for code 211.
     */
    public int softKeyAnchor = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * One Alert shared by every message. showAlert keeps its previous text when passed a null
     * message.
     */
    Alert messageAlert = new Alert("message");

    /**
     * Backend for sound, vibration and backlight, picked by createSoundEngine. It is a bare
     * BaseScreen when no media API is found.
     */
    private BaseScreen audioEngine;
    /**
     * connecting is true while a registration request is outstanding. replyReceived, set through
     * takeConnectingFlag, makes onResponse drop the next successful reply.
     */
    private boolean replyReceived = false, connecting = false;
    private final HttpFetcher httpClient;
    private String serverUrl = new String("http://www.midlet-reg.example/reg/srv");
    /**
     * Lines of the current language's tip and help resources. Each is null when its resource is
     * absent or unreadable.
     */
    private String[] tipTexts = null, helpTexts = null;
    /**
     * introPending means no settings were found, so the intro splash plays before the menu.
     * exitRequested is set only by the menu exit path, and only then does destroyApp save
     * settings.
     */
    private boolean introPending = false, exitRequested = false;
    /**
     * Stays true until validateKey accepts a key. While true it adds the demo title, shows the
     * registration entries and limits what saveGiros stores.
     */
    public boolean isDemo = true;
    public int lastPreset = 0;

    //--- core - begin ---
    public sgMIDlet() {
        // The fetcher is bound to the server address once; sendRequest supplies only the script
        // name and the encoded query.
        httpClient = new HttpFetcher(serverUrl);
    }
    //--- core - end ---

    //--- applications - begin ---
    protected final void startApp() {
        // startApp runs again each time the application resumes after pauseApp, so startup must
        // run only on the first call.
        if (!started) {
            startup();
        }
    }

    protected final void pauseApp() {
        // Only the player has anything to pause; menus and the splash are left as they are.
        if (!inMenu) {
            pausePlayer(false);
        }
    }

    protected final void destroyApp(boolean userRequested) {
        // The player is stopped and its state saved before anything else is released.
        if (playerScreen != null) {
            playerScreen.showMessage(strings.getEntry(DizLoader.txtWait), 0, 1);
            playerScreen.stop();
            playerScreen.saveState();
        }
        // Settings are written only on an exit chosen from the menu, which sets exitRequested
        // before calling exitApp.
        if (exitRequested) {
            saveSettings();
        }
        // Dropping the current displayable and every screen reference leaves nothing of the UI
        // reachable from this object.
        display.setCurrent(null);
        splashScreen = null;
        menuScreen = null;
        playerScreen = null;
        display = null;
    }

    public final void startup() {
        display = Display.getDisplay(this);
        // Detection runs before createSoundEngine because it sets legacyDevice and supportsSound,
        // and the engine choice reads legacyDevice.
        deviceType = detectDeviceType();
        audioEngine = createSoundEngine();
        //create commands
        goCmd = new Command("GO!", Command.OK, 1);
        showLogo();
        splashScreen.setTimer(-1, 30);
        // Highlights item 2 of the main menu the first time it is shown. showMenu resets the value
        // to -1 once used.
        pendingSelection = 2;
        // Without a stored pair a new id is generated and stored as both id and key, which
        // validateKey rejects, so the app stays a demo. A stored pair is checked so that a valid
        // key clears isDemo.
        if (!loadRegistration()) {
            generateCodes();
        } else {
            validateKey();
        }
        introPending = false;
        // Defaults apply when no settings store exists or any of its records fails to parse. In
        // that case introPending schedules the intro splash.
        if (!loadSettings()) {
            introPending = true;
            language = new String("EnUs");
            // default option settings
            soundOn = true;
            // Vibration and backlight default to on only where the engine reports the matching
            // hardware.
            if (audioEngine.canVibrate()) {
                vibrationOn = true;
            } else {
                vibrationOn = false;
            }
            if (audioEngine.hasLights()) {
                backlightOn = true;
            } else {
                backlightOn = false;
            }
            bpmMin = 80;
            beatsPerBar = 4;
            freqLow = 880;
            freqHigh = 1760;
            stepCount = 1;
            volumeLevel = 50;
            gridDivision = 2;
            bpmMax = 128;
            meterCode = 3;
            lastPattern = 0;
            // The capacity of 100 only sizes the buffer; the stored pattern starts as four
            // characters.
            patternBuffer = new StringBuffer(100);
            patternBuffer.append("0123");
        } else {
            // Stored settings mean a language was already chosen, so returnToMenu will skip the
            // forced language menu.
            firstRun = true;
        }
        //load resource strings
        System.getProperty("microedition.encoding");
        // Resource names join a prefix, the lowercased language code from the text table and the
        // .txt suffix; "tips" plus a code of "it" gives "tipsit.txt".
        strings = new DizLoader(language);
        tipTexts = readResourceLines("tips" + strings.getEntry(DizLoader.txtLangCode).toLowerCase() + ".txt");
        helpTexts = readResourceLines("hlp" + strings.getEntry(DizLoader.txtLangCode).toLowerCase() + ".txt");
        // Applying the device type again resets the flags from the stored or detected code and
        // builds the localized commands and forms. menuScreen is still null at this point, so no
        // menu commands are swapped.
        applyDeviceType(deviceType);
        setBacklight(backlightOn);
        // Set only after every resource is loaded. Until then skipSplash merely shortens the
        // splash timer.
        started = true;
        // The splash canvas is the only canvas available yet, so its size is used for layout.
        setScreenSize(splashScreen.canvas.getWidth(), splashScreen.canvas.getHeight());
        // With a known device, a first launch keeps the splash running and later launches go
        // straight to a menu. An undetected device is sent to the device menu. A screen larger
        // than 200 by 200 first gets code 206, so that entry is preselected and a back command is
        // offered.
        if (introPending && deviceType > 0) {
            splashScreen.setTimer(0, 0);
        } else {
            if (deviceType > 0) {
                returnToMenu();
            } else {
                if (screenWidth > 200 && screenHeight > 200) {
                    applyDeviceType(206);
                }
                showMenu(DizLoader.txtDevice);
            }
        }
    }

    /**
     * Matches vendor and model substrings in the lowercased microedition.platform value to a
     * device code; any platform that matches none of them yields 0. A missing property makes
     * toLowerCase throw, and the catch turns that into 0 as well.
     */
    private int detectDeviceType() {
        softKeyAnchor = Graphics.RIGHT;
        smallScreen = false;
        int result = 0;
        try {
            String platform = System.getProperty("microedition.platform").toLowerCase();
            if (platform.indexOf("nokia") > -1) {
                if (platform.startsWith("nokia3650") || platform.startsWith("nokia3600")) {
                    result = 204;
                    supportsSound = false;
                } else {
                    result = 201;
                }
                // legacyDevice makes createSoundEngine choose SoundPlayer over NokiaSoundPlayer,
                // unless the MIDI probe there succeeds first and clears the flag.
                if (!supportsSound || platform.startsWith("nokia7650") || platform.startsWith("nokia3620")
                        || platform.startsWith("nokia3660")) {
                    legacyDevice = true;
                }
            } else if (platform.indexOf("nec") > -1) {
                result = 205;
            } else if (platform.indexOf("sonyericsson") > -1) {
                if (platform.indexOf("z500") > -1 || platform.indexOf("f500") > -1) {
                }
                if (platform.indexOf("p910") > -1) {
                    result = 206;
                } else {
                    result = 202;
                }
            }
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    private void applyDeviceType(int type) {
        // The flags are reset first so a change of device never keeps flags from the previous
        // code. For example, 209 falls in the 208 to 210 range and leaves sound on, the right
        // anchor and smallScreen true.
        supportsSound = true;
        smallScreen = false;
        softKeyAnchor = Graphics.RIGHT;
        if (type == 204) {
            supportsSound = false;
        } else if (type > 204 && 208 > type) {
            softKeyAnchor = Graphics.LEFT;
        } else if (type > 207 && 211 > type) {
            smallScreen = true;
        } else if (type == 211) {
            smallScreen = true;
            softKeyAnchor = Graphics.HCENTER;
        }
        flipPhone = (type == 206);
        deviceType = type;
        // buildForms creates new command objects, so the old ones must come off the menu canvas
        // first and the new select command must be added back; otherwise the canvas would keep the
        // old instances, which commandAction no longer recognises.
        if (menuScreen != null) {
            ((Navigator) menuCanvas).removeCommandWithListener(startCmd);
            ((Navigator) menuCanvas).removeCommandWithListener(backCmd);
            buildForms();
            ((Navigator) menuCanvas).addCommandWithListener(startCmd);
        } else {
            buildForms();
        }
    }

    public final void setScreenSize(int sw, int sh) {
        screenWidth = sw;
        // height correction for p9xx flip open and undetected devices
        screenHeight = ((deviceType != 206 && deviceType > 0) || sh < 250) ? sh : sh - 51;
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // The baseline position serves as the line height, with the full font height as fallback
        // when the baseline is 2 or less.
        int fh = font.getBaselinePosition();
        if (fh <= 2) {
            fh = font.getHeight();
        }
        // The screen counts as narrow unless it is taller than 140 and fits more than 12 lines.
        // For example, 208 divided by 13 gives 16, which is not narrow, while 160 divided by 14
        // gives 11, which is narrow. A narrow screen hides the vibration and backlight options.
        narrowScreen = !(screenHeight > 140 && screenHeight / fh > 12);
    }

    /**
     * Rebuilds every localized command and the three forms from the current text table. startup, a
     * device change and a language change call it, so labels always follow the selected language.
     */
    public final void buildForms() {
        //create commands
        playerMenuCmd = new Command(strings.getEntry(DizLoader.txtMenu), Command.BACK, 2);
        pauseCmd = new Command(strings.getEntry(DizLoader.txtOptions), Command.OK, 1);
        continueCmd = new Command(strings.getEntry(DizLoader.txtContinue), Command.OK, 1);
        cancelCmd = new Command(strings.getEntry(DizLoader.txtCancel), Command.BACK, 2);
        // Small screens label the menu's select command with the options text instead of the
        // select text.
        if (smallScreen) {
            startCmd = new Command(strings.getEntry(DizLoader.txtOptions), Command.OK, 1);
        } else {
            startCmd = new Command(strings.getEntry(DizLoader.txtSelect), Command.OK, 1);
        }
        okCmd = new Command(strings.getEntry(DizLoader.txtOk), Command.BACK, 2);
        backCmd = new Command(strings.getEntry(DizLoader.txtBack), Command.BACK, 2);
        //create forms
        idItem = new StringItem(strings.getEntry(DizLoader.txtId) + ": ", codeId);
        keyItem = new StringItem(strings.getEntry(DizLoader.txtOnlineKey) + ": ", strings.getEntry(DizLoader.txtOnlineInfo));
        // The code field allows 11 characters, the length validateKey requires. The key field
        // allows 16, the length submitKey sends.
        nameField = new TextField(strings.getEntry(DizLoader.txtCode) + ":", "", 11, TextField.ANY);
        keyField = new TextField(strings.getEntry(DizLoader.txtCdKey) + ":", "", 16, TextField.ANY);
        giroNameField = new TextField(strings.getEntry(DizLoader.txtName) + ":", "", 10, TextField.ANY);
        // Three numeric digits match the three-character bpm field that saveGiros writes.
        bpmField = new TextField("BPM:", "", 3, TextField.NUMERIC);
        registerForm = new Form(strings.getEntry(DizLoader.txtEnterCode));
        registerForm.addCommand(okCmd);
        registerForm.addCommand(backCmd);
        registerForm.append(idItem);
        registerForm.append(nameField);
        registerForm.setCommandListener(this);
        keyForm = new Form(strings.getEntry(DizLoader.txtOnlineKey));
        keyForm.addCommand(okCmd);
        keyForm.addCommand(backCmd);
        keyForm.append(keyField);
        keyForm.append(keyItem);
        keyForm.setCommandListener(this);
        giroEditForm = new Form("Edit Giro");
        giroEditForm.addCommand(okCmd);
        giroEditForm.addCommand(backCmd);
        giroEditForm.append(giroNameField);
        giroEditForm.append(bpmField);
        giroEditForm.setCommandListener(this);
    }

    public final void exitApp() {
        // Exit proceeds only when the menu accepts the wait message, because setMessage's result
        // gates it. Exceptions from destroyApp or notifyDestroyed are swallowed.
        if (postStatus(strings.getEntry(DizLoader.txtWait), menuScreen)) {
            try {
                destroyApp(false);
                notifyDestroyed();
            } catch (Exception e) {
            }
        }
    }
    //--- applications - end ---

    //--- input - begin ---
    public final void commandAction(Command cmd, Displayable s) {
        // Commands are matched by identity against the current instances from buildForms. A
        // command kept from before a rebuild would match none of these branches.
        if (cmd == playerMenuCmd && playerScreen != null) {
            playerScreen.saveState();
        } else if (cmd == pauseCmd) {
            pausePlayer(false);
        } else if (cmd == continueCmd) {
            resumePlayer();
        } else if (cmd == goCmd) {
            skipSplash();
        } else if (cmd == okCmd) {
            // The one OK command serves all three forms, so the displayable decides which submit
            // runs.
            if (s == registerForm) {
                submitName();
            } else if (s == keyForm) {
                submitKey();
            } else if (s == giroEditForm) {
                saveGiroEdit();
            }
        } else if (cmd == cancelCmd) {
            // Cancel first aborts a pending registration request. takeConnectingFlag marks its
            // reply to be dropped, and the status and alert report the abort. Otherwise cancel on
            // the main menu opens the exit confirmation, and cancel on that confirmation exits.
            if (menuScreen != null) {
                if (takeConnectingFlag()) {
                    postStatus(null, menuScreen);
                    showAlert("connection cancelled by user", true, menuScreen.canvas, 5000);
                    return;
                }
                if (menuScreen.getMenuId() == DizLoader.txtMenu) {
                    showMenu(DizLoader.txtCancel);
                } else if (menuScreen.getMenuId() == DizLoader.txtCancel) {
                    // Set before exitApp so destroyApp also saves the settings.
                    exitRequested = true;
                    exitApp();
                }
            }
        } else if (cmd == backCmd) {
            // Back quietly aborts any pending request in the same way as cancel.
            takeConnectingFlag();
            if (s == registerForm || s == keyForm) {
                showMenu(DizLoader.txtRegistration);
            } else if (s == giroEditForm) {
                display.setCurrent(playerScreen.canvas);
            } else {
                // Back goes one level up: options, exit, registration, docs and tools return to
                // the main menu, help and tips return to docs, and any other submenu, such as
                // language, device or sound, returns to options.
                if (menuScreen.getMenuId() == DizLoader.txtOptions
                        || menuScreen.getMenuId() == DizLoader.txtCancel
                        || menuScreen.getMenuId() == DizLoader.txtRegistration
                        || menuScreen.getMenuId() == DizLoader.txtDocs
                        || menuScreen.getMenuId() == DizLoader.txtTools) {
                    showMenu(DizLoader.txtMenu);
                } else if (menuScreen.getMenuId() == DizLoader.txtTips
                        || menuScreen.getMenuId() == DizLoader.txtHelp) {
                    showMenu(DizLoader.txtDocs);
                } else {
                    showMenu(DizLoader.txtOptions);
                }
            }
        }
    }
    //--- input - end ---

    //--- menu - begin ---
    public final void handleMenuAction(short selectedItem, Displayable s) {
        // Menu item ids are text-table keys, with numeric ranges assigned in showMenu: 201 to 299
        // are device codes, 301 to 399 tip lines and 401 to 499 help lines. For example, help id
        // 403 opens the topic "hlp3".
        if (selectedItem == DizLoader.txtCancel) {
            commandAction(cancelCmd, s);
        } else if (selectedItem == DizLoader.txtBack) {
            commandAction(backCmd, s);
        } else //--- language ---
        if (selectedItem == DizLoader.txtItalian) {
            if (postStatus(strings.getEntry(DizLoader.txtWait), menuScreen)) {
                setLanguage("Ita");
            }
        } else if (selectedItem == DizLoader.txtEnglish) {
            if (postStatus(strings.getEntry(DizLoader.txtWait), menuScreen)) {
                setLanguage("EnUs");
            }
        } else //--- submenu ---
        if (selectedItem == DizLoader.txtOptions) {
            showMenu(DizLoader.txtOptions);
        } else //--- registration forms ---
        if (selectedItem == DizLoader.txtRegInfo) {
            showAlert(strings.getEntry(DizLoader.txtId) + ": " + codeId
                    + (isDemo ? "\n\nstate: NOT REGISTERED"
                    : "\n\nstate: REGISTERED\n\n" + strings.getEntry(DizLoader.txtCode) + ": " + keyValue), true, menuScreen.canvas, 5000);
        } else if (selectedItem == DizLoader.txtEnterCode) {
            showRegisterForm();
        } else if (selectedItem == DizLoader.txtOnlineKey) {
            showKeyForm();
        } else if (selectedItem == DizLoader.txtRegistration) {
            showMenu(DizLoader.txtRegistration);
        } else //--- credits ---
        if (selectedItem == DizLoader.txtCredits) {
            showLogo();
        } else if (selectedItem == DizLoader.txtHelp) {
            showMenu(DizLoader.txtHelp);
        } else if (selectedItem == DizLoader.txtTips) {
            showMenu(DizLoader.txtTips);
        } else if (selectedItem == DizLoader.txtTools) {
            showMenu(DizLoader.txtTools);
        } else if (selectedItem == DizLoader.txtDocs) {
            showMenu(DizLoader.txtDocs);
        } else if (selectedItem == DizLoader.txtLanguage) {
            showMenu(DizLoader.txtLanguage);
        } else if (selectedItem == DizLoader.txtDevice) {
            showMenu(DizLoader.txtDevice);
        } else //--- option on/off ---
        if (selectedItem == DizLoader.txtSound) {
            showMenu(DizLoader.txtSound);
        } else if (selectedItem == DizLoader.txtVibration) {
            showMenu(DizLoader.txtVibration);
        } else if (selectedItem == DizLoader.txtBacklight) {
            showMenu(DizLoader.txtBacklight);
        } else if (selectedItem == DizLoader.txtMediaInfo) {
            showMediaInfo();
        } else if (selectedItem == DizLoader.txtOn) {
            // On and Off act on whichever setting submenu is showing, then return to options.
            if (menuScreen.getMenuId() == DizLoader.txtSound) {
                soundOn = true;
            } else if (menuScreen.getMenuId() == DizLoader.txtVibration) {
                vibrationOn = true;
            } else if (menuScreen.getMenuId() == DizLoader.txtBacklight) {
                // The backlight goes through setBacklight so the hardware light follows the flag.
                setBacklight(true);
            }
            showMenu(DizLoader.txtOptions);
        } else if (selectedItem == DizLoader.txtOff) {
            if (menuScreen.getMenuId() == DizLoader.txtSound) {
                soundOn = false;
            } else if (menuScreen.getMenuId() == DizLoader.txtVibration) {
                vibrationOn = false;
            } else if (menuScreen.getMenuId() == DizLoader.txtBacklight) {
                setBacklight(false);
            }
            showMenu(DizLoader.txtOptions);
        } else //--- launch applications ---
        if (selectedItem == DizLoader.txtMetronome) {
            openPlayer((byte) 1);
        } else if (selectedItem == DizLoader.txtTuner) {
            openPlayer((byte) 2);
        } else if (selectedItem == DizLoader.txtChords) {
            openPlayer((byte) 5);
        } else if (selectedItem == DizLoader.txtProgressions) {
            openPlayer((byte) 6);
        } else if (selectedItem == DizLoader.txtEditProgressions) {
            openPlayer((byte) 4);
        } else if (selectedItem == DizLoader.txtScales) {
            openPlayer((byte) 7);
        } else if (selectedItem == DizLoader.txtPlay) {
            openPlayer((byte) 3);
        } else if (selectedItem > 200 && 300 > selectedItem) {
            // After a device pick the size is recalculated and the menu disposed, so the next
            // showMenu builds a new canvas carrying the rebuilt commands. If firstRun is set the
            // options menu follows; otherwise the logo splash does.
            applyDeviceType(selectedItem);
            setScreenSize(menuScreen.canvas.getWidth(), menuScreen.canvas.getHeight());
            menuScreen.dispose();
            menuScreen = null;
            if (firstRun) {
                showMenu(DizLoader.txtOptions);
            } else {
                showLogo();
            }
        } else if (selectedItem > 300 && 400 > selectedItem) {
            // Tip numbers start at 1, because the first tip line has id 301, which opens "tip1".
            showTip("tip" + (selectedItem - 300));
        } else if (selectedItem > 400 && 500 > selectedItem) {
            showTip("hlp" + (selectedItem - 400));
        }
    }

    public final void setBacklight(boolean state) {
        // The flag is stored even without light hardware, so the saved setting is kept.
        backlightOn = state;
        if (audioEngine.hasLights()) {
            audioEngine.setLights(state);
        }
    }

    public final void setLanguage(String newLanguage) {
        // setInitial keeps the earlier firstRun value. A change made from options returns to
        // options, while the first pick at startup leads to the main menu. Either way firstRun is
        // now true.
        boolean setInitial = firstRun;
        firstRun = true;
        // Picking the current language skips the reload and only changes menus.
        if (!language.equals(newLanguage)) {
            language = new String(newLanguage);
            System.getProperty("microedition.encoding");
            strings = new DizLoader(language);
            ((Navigator) menuCanvas).removeCommandWithListener(startCmd);
            ((Navigator) menuCanvas).removeCommandWithListener(backCmd);
            buildForms();
            ((Navigator) menuCanvas).addCommandWithListener(startCmd);
            // Tip and help lines are reloaded for the new language code, since their file names
            // depend on it.
            tipTexts = null;
            helpTexts = null;
            tipTexts = readResourceLines("tips" + strings.getEntry(DizLoader.txtLangCode).toLowerCase() + ".txt");
            helpTexts = readResourceLines("hlp" + strings.getEntry(DizLoader.txtLangCode).toLowerCase() + ".txt");
        }
        if (setInitial) {
            showMenu(DizLoader.txtOptions);
        } else {
            showMenu(DizLoader.txtMenu);
        }
    }

    private void showLogo() {
        // Only one splash exists at a time; a second request while one is showing is ignored.
        if (splashScreen != null) {
            return;
        }
        if (menuScreen != null) {
            // Saves the menu highlight so it can be restored after the splash.
            menuSelection = menuScreen.getSelected();
        }
        showSplash((byte) 0, "/noimage.png", null);

        splashScreen.setTimer(0, 0);
    }

    public final void showTip(String topicName) {
        // Ignored while a splash is already showing, as in showLogo.
        if (splashScreen != null) {
            return;
        }
        if (menuScreen != null) {
            // Saves the list position into hintSelection, which the help and tips menus restore on
            // return.
            hintSelection = menuScreen.getSelected();
        }
        showSplash((byte) 3, "/sfondo2.png", topicName);
    }

    private static boolean postStatus(String text, MenuScreen menu) {
        // Returns the menu's setMessage result, which exitApp and the language switch treat as
        // permission to go on.
        return menu.setMessage(text, 0, 1);
    }

    public final void skipSplash() {
        if (splashScreen == null) {
            return;
        }
        // Before startup has finished, GO only shortens the splash timer.
        if (started) {
            // In state 0 the same splash moves on to state 4 instead of closing.
            if (splashScreen.getScreenState() == 0) {
                splashScreen.showScreen((byte) 4, "/noimage.png", null);
            } else {
                splashScreen.pause();
                // Otherwise the splash closes. An intro goes to the menu, and with no player open
                // a topic returns to its list. A null topic comes from the credits logo and
                // returns to docs; a topic starting with "hlp" returns to help, and any other to
                // tips.
                if (introPending) {
                    introPending = false;
                    returnToMenu();
                } else {
                    if (playerScreen == null) {
                        if (splashScreen.topicName == null) {
                            showMenu(DizLoader.txtDocs);
                        } else if (splashScreen.topicName.startsWith("hlp")) {
                            showMenu(DizLoader.txtHelp);
                        } else {
                            showMenu(DizLoader.txtTips);
                        }
                    } else {
                        // Returning to an open player has no showMenu to dispose the splash, so it
                        // is disposed here.
                        display.setCurrent(playerScreen.canvas);
                        if (splashScreen != null) {
                            splashScreen.dispose();
                            splashScreen = null;
                        }
                    }
                }
            }
        } else {
            splashScreen.setTimer(5, 0);
        }
    }

    private void showSplash(byte newState, String imageName, String topicName) {
        Canvas c = null;
        c = createCanvas();
        // Tip screens in state 3 get one colour set, and every other state gets the other.
        if (newState == 3) {
            splashScreen = new GameView(this, strings, c, 0xffffff, 0, 0x3333ff, 0x3333ff);
        } else {
            splashScreen = new GameView(this, strings, c, 0, 0xffffff, 0xffffff, 0xff9900);
        }
        ((Navigator) c).setLoadingScreen(splashScreen);
        ((Navigator) c).addCommandWithListener(goCmd);
        splashScreen.showScreen(newState, imageName, topicName);
        // The new splash and its GO command are on a fresh canvas from createCanvas, which becomes
        // the current display.
        display.setCurrent(splashScreen.canvas);
    }

    public final void returnToMenu() {
        System.gc();
        // Until a language was chosen the language menu is forced. A returning player goes to
        // tools, and anything else to the main menu.
        if (!firstRun) {
            showMenu(DizLoader.txtLanguage);
        } else if (playerScreen != null) {
            showMenu(DizLoader.txtTools);
        } else {
            showMenu(DizLoader.txtMenu);
        }
        // The player is destroyed only after the menu has taken over the display.
        if (playerScreen != null) {
            playerScreen.destroy();
            playerScreen = null;
            playCanvas = null;
        }
        System.gc();
    }

    public final void showMenu(short newMenuId) {
        int tsx;
        // selected keeps the highlight of the menu being replaced, so a submenu can remember it
        // for the way back.
        int selected = 0;
        // The first call creates the menu canvas and its select command. Later calls reuse them,
        // clearing the items and removing whichever back or cancel command holds slot 2, so each
        // branch below adds exactly one.
        if (menuScreen == null) {
            menuCanvas = createCanvas();
            menuScreen = new MenuScreen(this, menuCanvas);
            ((Navigator) menuCanvas).setOverlay(menuScreen);
            menuScreen.setBackgroundImage("/sfondo2.png");
            ((Navigator) menuCanvas).addCommandWithListener(startCmd);
        } else {
            selected = menuScreen.getSelected();
            menuScreen.clearItems();
            Command command;
            if ((command = menuScreen.getCommand(2)) != null) {
                if (command == backCmd) {
                    ((Navigator) menuCanvas).removeCommandWithListener(backCmd);
                } else {
                    ((Navigator) menuCanvas).removeCommandWithListener(cancelCmd);
                }
            }
        }

        menuScreen.setLayoutMode((byte) 0);
        menuScreen.setTitleLayout(8, 1);
        menuScreen.setGrid(0, 0, 0);
        // Grid columns are the width divided by 40, capped at 4, or at 2 for the exit menu. For
        // example, 176 gives 4, 128 gives 3 and 240 gives 6, capped to 4.
        tsx = (screenWidth / 40);
        if (newMenuId == DizLoader.txtMenu) {
            if (tsx > 4) {
                tsx = 4;
            }
            menuScreen.setLayoutMode((byte) 1);
            menuScreen.setTitleImage("/icona.png");
            menuScreen.setGrid(30, 10, tsx);
            ((Navigator) menuCanvas).addCommandWithListener(cancelCmd);
            menuScreen.addItem(strings.getEntry(DizLoader.txtOptions), DizLoader.txtOptions, "/icoOpt.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtDocs), DizLoader.txtDocs, "/icoDocs.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtTools), DizLoader.txtTools, "/icoTools.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtRegistration), DizLoader.txtRegistration, "/icoReg.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtExit), DizLoader.txtCancel, "/icoExit.png");
            if (isDemo) {
                menuScreen.setTitle(strings.getEntry(DizLoader.txtDemo) + " - " + strings.getEntry(DizLoader.txtMenu));
            } else {
                menuScreen.setTitle(strings.getEntry(DizLoader.txtMenu));
            }
            // pendingSelection is used once here and reset.
            if (pendingSelection >= 0) {
                menuScreen.setSelected(pendingSelection);
                pendingSelection = -1;
            }
        } else if (newMenuId == DizLoader.txtTools) {
            if (tsx > 4) {
                tsx = 4;
            }
            menuScreen.setLayoutMode((byte) 1);
            menuScreen.setTitleImage("/icoTools.png");
            menuScreen.setGrid(30, 10, tsx);
            // Entering a submenu from the main menu saves the main highlight, unless one is
            // already pending, so back restores it.
            if (pendingSelection < 0) {
                pendingSelection = selected;
            }
            ((Navigator) menuCanvas).addCommandWithListener(backCmd);
            menuScreen.addItem(strings.getEntry(DizLoader.txtMetronome), DizLoader.txtMetronome, "/icoMet.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtTuner), DizLoader.txtTuner, "/icoTuner.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtChords), DizLoader.txtChords, "/icoAcc.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtScales), DizLoader.txtScales, "/icoScale.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtProgressions), DizLoader.txtProgressions, "/icoGiri.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtEditProgressions), DizLoader.txtEditProgressions, "/icoEGiri.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtPlay), DizLoader.txtPlay, "/icoPlay.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack, "/icoBack.png");
            menuScreen.setTitle(strings.getEntry(DizLoader.txtTools));
            // menuSelection puts back the submenu's own highlight after a tool, form or splash
            // returns here.
            if (menuSelection >= 0) {
                menuScreen.setSelected(menuSelection);
                menuSelection = -1;
            }
        } else if (newMenuId == DizLoader.txtDocs) {
            if (tsx > 4) {
                tsx = 4;
            }
            menuScreen.setLayoutMode((byte) 1);
            menuScreen.setTitleImage("/icoDocs.png");
            menuScreen.setGrid(30, 10, tsx);
            if (pendingSelection < 0) {
                pendingSelection = selected;
            }
            ((Navigator) menuCanvas).addCommandWithListener(backCmd);
            menuScreen.addItem(strings.getEntry(DizLoader.txtHelp), DizLoader.txtHelp, "/icoDocs.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtTips), DizLoader.txtTips, "/icoTips.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtCredits), DizLoader.txtCredits, "/icoCred.png");
            menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack, "/icoBack.png");
            menuScreen.setTitle(strings.getEntry(DizLoader.txtDocs));
            if (menuSelection >= 0) {
                menuScreen.setSelected(menuSelection);
                menuSelection = -1;
            }
        } else if (newMenuId == DizLoader.txtOptions) {
            menuScreen.setTitleImage("/icoOpt.png");
            if (pendingSelection < 0) {
                pendingSelection = selected;
            }
            ((Navigator) menuCanvas).addCommandWithListener(backCmd);
            if (language.equals("EnUs")) {
                menuScreen.addItem(strings.getEntry(DizLoader.txtLanguage) + " " + strings.getEntry(DizLoader.txtEnglish), DizLoader.txtLanguage);
            } else {
                menuScreen.addItem(strings.getEntry(DizLoader.txtLanguage) + " " + strings.getEntry(DizLoader.txtItalian), DizLoader.txtLanguage);
            }
            if (soundOn) {
                menuScreen.addItem(strings.getEntry(DizLoader.txtSound) + " " + strings.getEntry(DizLoader.txtOn), DizLoader.txtSound);
            } else {
                menuScreen.addItem(strings.getEntry(DizLoader.txtSound) + " " + strings.getEntry(DizLoader.txtOff), DizLoader.txtSound);
            }
            if (!narrowScreen && audioEngine.canVibrate()) {
                if (vibrationOn) {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtVibration) + " " + strings.getEntry(DizLoader.txtOn), DizLoader.txtVibration);
                } else {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtVibration) + " " + strings.getEntry(DizLoader.txtOff), DizLoader.txtVibration);
                }
            }
            if (!narrowScreen && audioEngine.hasLights()) {
                if (backlightOn) {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtBacklight) + " " + strings.getEntry(DizLoader.txtOn), DizLoader.txtBacklight);
                } else {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtBacklight) + " " + strings.getEntry(DizLoader.txtOff), DizLoader.txtBacklight);
                }
            }
            menuScreen.addItem(strings.getEntry(DizLoader.txtDevice), DizLoader.txtDevice);
            menuScreen.addItem(strings.getEntry(DizLoader.txtMediaInfo), DizLoader.txtMediaInfo);
            menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack);
            menuScreen.setTitle(strings.getEntry(DizLoader.txtOptions));
            if (menuSelection >= 0) {
                menuScreen.setSelected(menuSelection);
                menuSelection = -1;
            }
        } else if (newMenuId == DizLoader.txtHelp) {
            menuScreen.setTitleImage("/icoDocs.png");
            // Help and tips save the docs highlight in menuSelection for the way back.
            if (menuSelection < 0) {
                menuSelection = selected;
            }
            ((Navigator) menuCanvas).addCommandWithListener(backCmd);
            // Each help line gets id 401 plus its index, which handleMenuAction turns back into
            // the topic number.
            for (int index = 0; index < helpTexts.length; ++index) {
                menuScreen.addItem(helpTexts[index], (short) (401 + index));
            }
            menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack);
            menuScreen.setTitle(strings.getEntry(DizLoader.txtHelp));
            // hintSelection puts back the list position after a topic was viewed.
            if (hintSelection >= 0) {
                menuScreen.setSelected(hintSelection);
                hintSelection = -1;
            }
        } else if (newMenuId == DizLoader.txtTips) {
            menuScreen.setTitleImage("/icoTips.png");
            if (menuSelection < 0) {
                menuSelection = selected;
            }
            ((Navigator) menuCanvas).addCommandWithListener(backCmd);
            // Each tip line gets id 301 plus its index, in the same way as help lines.
            for (int index = 0; index < tipTexts.length; ++index) {
                menuScreen.addItem(tipTexts[index], (short) (301 + index));
            }
            menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack);
            menuScreen.setTitle(strings.getEntry(DizLoader.txtTips));
            if (hintSelection >= 0) {
                menuScreen.setSelected(hintSelection);
                hintSelection = -1;
            }
        } else if (newMenuId == DizLoader.txtRegistration) {
            menuScreen.setTitleImage("/icoReg.png");
            if (pendingSelection < 0) {
                pendingSelection = selected;
            }
            ((Navigator) menuCanvas).addCommandWithListener(backCmd);
            menuScreen.addItem(strings.getEntry(DizLoader.txtRegInfo), DizLoader.txtRegInfo);
            // Code entry and online key appear only while the app is a demo.
            if (isDemo) {
                menuScreen.addItem(strings.getEntry(DizLoader.txtEnterCode), DizLoader.txtEnterCode);
                menuScreen.addItem(strings.getEntry(DizLoader.txtOnlineKey), DizLoader.txtOnlineKey);
            }
            menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack);
            menuScreen.setTitle(strings.getEntry(DizLoader.txtRegistration));
            if (menuSelection >= 0) {
                menuScreen.setSelected(menuSelection);
                menuSelection = -1;
            }
        } else {
            menuScreen.setTitleImage((String) null);
            // Option submenus remember the options highlight so back can restore it.
            menuSelection = selected;
            if (newMenuId == DizLoader.txtLanguage) {
                menuScreen.setLayoutMode((byte) 1);
                if (firstRun && !language.equals("EnUs")) {
                    menuScreen.setTitleImage("/icoIta.png");
                } else {
                    menuScreen.setTitleImage("/icoEnus.png");
                }
                menuScreen.setGrid(30, 10, 2);
                // Once a language was chosen, only the other language and back are offered. On
                // first launch both languages appear without back, which forces a choice.
                if (firstRun) {
                    ((Navigator) menuCanvas).addCommandWithListener(backCmd);
                    if (language.equals("EnUs")) {
                        menuScreen.addItem(strings.getEntry(DizLoader.txtItalian), DizLoader.txtItalian, "/icoIta.png");
                    } else {
                        menuScreen.addItem(strings.getEntry(DizLoader.txtEnglish), DizLoader.txtEnglish, "/icoEnus.png");
                    }
                    menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack, "/icoBack.png");
                } else {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtItalian), DizLoader.txtItalian, "/icoIta.png");
                    menuScreen.addItem(strings.getEntry(DizLoader.txtEnglish), DizLoader.txtEnglish, "/icoEnus.png");
                }
            } else if (newMenuId == DizLoader.txtDevice) {
                menuScreen.setTitleLayout(8, 4);
                // Back exists only when a device type is already known, so an undetected device
                // must pick one.
                if (deviceType > 0) {
                    ((Navigator) menuCanvas).addCommandWithListener(backCmd);
                }
                menuScreen.addItem("Default/midp1/Nokia", (short) 201);
                menuScreen.addItem("S.E. s-k700/500-508", (short) 202);
                menuScreen.addItem("S.E. z1010", (short) 203);
                menuScreen.addItem("Nokia 3600/3650", (short) 204);
                menuScreen.addItem("S.E. p900-910/f-z500", (short) 205);
                menuScreen.addItem("S.E. p9xx FLIP OPEN", (short) 206);
                menuScreen.addItem("Nec", (short) 207);
                menuScreen.addItem("Siem cx65", (short) 208);
                menuScreen.addItem("Moto v300-600", (short) 209);
                menuScreen.addItem("Moto v80/e398/a760", (short) 210);
                menuScreen.addItem("Moto v980", (short) 211);
                // Item order matches the codes, so code 206 preselects index 5.
                if (deviceType > 200) {
                    menuScreen.setSelected(deviceType - 201);
                }
            } else if (newMenuId == DizLoader.txtCancel) {
                menuScreen.setLayoutMode((byte) 1);
                if (tsx > 2) {
                    tsx = 2;
                }
                menuScreen.setTitleImage("/icoExit.png");
                menuScreen.setGrid(30, 10, tsx);
                ((Navigator) menuCanvas).addCommandWithListener(backCmd);
                menuScreen.addItem(strings.getEntry(DizLoader.txtExit), DizLoader.txtCancel, "/icoExit.png");
                menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack, "/icoBack.png");
            } else if (newMenuId == DizLoader.txtSound) {
                ((Navigator) menuCanvas).addCommandWithListener(backCmd);
                // Each on/off submenu offers only the opposite of the current state.
                if (soundOn) {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtOff), DizLoader.txtOff);
                } else {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtOn), DizLoader.txtOn);
                }
                menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack);
            } else if (newMenuId == DizLoader.txtVibration) {
                ((Navigator) menuCanvas).addCommandWithListener(backCmd);
                if (vibrationOn) {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtOff), DizLoader.txtOff);
                } else {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtOn), DizLoader.txtOn);
                }
                menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack);
            } else if (newMenuId == DizLoader.txtBacklight) {
                ((Navigator) menuCanvas).addCommandWithListener(backCmd);
                if (backlightOn) {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtOff), DizLoader.txtOff);
                } else {
                    menuScreen.addItem(strings.getEntry(DizLoader.txtOn), DizLoader.txtOn);
                }
                menuScreen.addItem(strings.getEntry(DizLoader.txtBack), DizLoader.txtBack);
            }
            menuScreen.setTitle(strings.getEntry(newMenuId));
        }
        // The menu id is recorded for the back and cancel logic in commandAction.
        menuScreen.setMenuId(newMenuId);
        menuScreen.setMessage(null, 0, 0);
        // Any splash still open is disposed now that the menu replaces it.
        if (splashScreen != null) {
            splashScreen.dispose();
            splashScreen = null;
        }
        // An alert deferred with no target screen is shown over this menu instead of the menu
        // alone.
        if (alertPending) {
            showAlertOver(menuScreen.canvas);
            alertPending = false;
        } else {
            display.setCurrent(menuScreen.canvas);
        }
    }

    private void showMediaInfo() {
        String[] infos;
        // A null info array means no media support. Otherwise empty entries are skipped and each
        // remaining entry gets its own line, prefixed by a dash.
        if ((infos = audioEngine.getMediaInfo()) == null) {
            showAlert(strings.getEntry(DizLoader.txtMediaInfo) + ":\n\n" + "NO MEDIA SUPPORTED !", true, menuScreen.canvas, 1000);
        } else {
            StringBuffer infoText = new StringBuffer();
            for (int index = 0; index < infos.length; ++index) {
                if (infos[index].length() > 0) {
                    infoText.append("\n" + "- " + infos[index]);
                }
            }
            showAlert(strings.getEntry(DizLoader.txtMediaInfo) + ":\n" + infoText.toString() + "\n------------", true, menuScreen.canvas, 1000);
        }
    }

    public final void showAlert(String message, boolean isOk, Displayable s, int miliSeconds) {
        if (message != null) {
            messageAlert.setString(message);
        }
        // An OK alert stays until the user dismisses it; otherwise it closes after the given
        // milliseconds.
        if (isOk) {
            messageAlert.setTimeout(Alert.FOREVER);
        } else {
            messageAlert.setTimeout(miliSeconds);
        }
        // A null screen defers the alert until the next showMenu, which is how the registration
        // results appear over the main menu.
        if (s != null) {
            alertPending = false;
            showAlertOver(s);
        } else {
            alertPending = true;
        }
    }

    // the screen first, so a form it replaces is left (and hidden) before the alert is shown over it
    private void showAlertOver(final Displayable s) {
        display.setCurrent(s);
        // setCurrent with a next screen also brings s back once the alert is dismissed or times
        // out.
        display.callSerially(new Runnable() {
            public void run() {
                display.setCurrent(messageAlert, s);
            }
        });
    }

    public final void openPlayer(byte setupType) {
        // The menu is disposed before the player is created, with its highlight saved for the
        // tools menu, and the garbage collector runs before allocation.
        if (menuScreen != null) {
            menuSelection = menuScreen.getSelected();
            postStatus(strings.getEntry(DizLoader.txtWait), menuScreen);
            menuScreen.dispose();
            menuScreen = null;
        }
        inMenu = false;
        System.gc();
        playCanvas = createCanvas();
        playerScreen = new MusicScreen(this, strings, playCanvas, audioEngine);
        ((Navigator) playCanvas).setMainScreen(playerScreen);
        ((Navigator) playCanvas).addCommandWithListener(pauseCmd);
        ((Navigator) playCanvas).addCommandWithListener(playerMenuCmd);

        display.setCurrent(playCanvas);
        // The setup type is passed on only after the player canvas is on screen.
        playerScreen.startMode(setupType);
    }

    public final void pausePlayer(boolean setWaiting) {
        // Pause swaps the options command for continue. Continue is added only if the player was
        // running or the caller asked for a waiting state. The engine pauses before the screen.
        if (playerScreen != null && playerScreen.isActive()) {
            inMenu = true;
            ((Navigator) playCanvas).removeCommandWithListener(pauseCmd);
            if (playerScreen.isRunning() || setWaiting) {
                ((Navigator) playCanvas).addCommandWithListener(continueCmd);
            }
            audioEngine.pause();
            playerScreen.pause();
        }
    }

    public final void resumePlayer() {
        // Resume acts only on a running player and reverses the command swap of pausePlayer.
        if (playerScreen != null && playerScreen.isRunning()) {
            ((Navigator) playCanvas).removeCommandWithListener(continueCmd);
            ((Navigator) playCanvas).addCommandWithListener(pauseCmd);
            inMenu = false;
            playerScreen.resume();
        }
    }

    public final void editGiro(String name, int bpmv) {
        giroNameField.setString(name);
        // The tempo is shown as text because the field is numeric text.
        bpmField.setString("" + bpmv);
        display.setCurrent(giroEditForm);
    }

    private void saveGiroEdit() {
        // Both values go over as raw strings; setTrackName does any conversion.
        playerScreen.setTrackName(giroNameField.getString(), bpmField.getString());
        display.setCurrent(playerScreen.canvas);
    }
    //--- menu - end ---

    //--- access - begin ---
    private void showRegisterForm() {
        if (menuScreen != null) {
            // The highlight is saved so the menu can restore it after the form.
            menuSelection = menuScreen.getSelected();
        }
        display.setCurrent(registerForm);
    }

    private void submitName() {
        // The typed code becomes keyValue. A failed check leaves it set without saving it, and a
        // success stores the pair and shows its alert over the main menu.
        keyValue = new String(nameField.getString());
        if (validateKey()) {
            showAlert(strings.getEntry(DizLoader.txtRegistration) + ": " + strings.getEntry(DizLoader.txtOk) + "!!", true, null, 1000);
            showMenu(DizLoader.txtMenu);
            saveRegistration();
        } else {
            showAlert(strings.getEntry(DizLoader.txtRegistration) + ": " + strings.getEntry(DizLoader.txtFailed) + "!!", true, menuScreen.canvas, 1000);
        }
    }

    private void generateCodes() {
        // The id is "a2" followed by six characters, each drawn by randomInt from either the digit
        // or the lowercase-letter range. It is stored as both id and key, which is exactly what
        // validateKey's prefix rule rejects.
        StringBuffer tsb = new StringBuffer(8);
        tsb.append("a2");
        for (int k = 0; k < 6; ++k) {
            switch (GraphicsUtil.randomInt(1, 2)) {
                case 1:
                    tsb.append((char) GraphicsUtil.randomInt((int) '0', (int) '9'));
                    break;
                case 2:
                    tsb.append((char) GraphicsUtil.randomInt((int) 'a', (int) 'z'));
                    break;
            }
        }
        codeId = new String(tsb.toString());
        keyValue = new String(tsb.toString());
        saveRegistration();
    }

    private boolean validateKey() {
        // A missing value, a key beginning with the id (the generated placeholder case), or a
        // length other than 11 fails at once.
        if (codeId == null || keyValue == null) {
            return false;
        }
        if (keyValue.startsWith(codeId)) {
            return false;
        }
        if (keyValue.length() != 11) {
            return false;
        }
        // Character 0 is shifted down until it reaches a digit that gives the position pos1. The
        // character at pos1 gives the shift amount. The character at pos1 plus 3 gives the run
        // length after which the shift direction flips.
        char a = keyValue.charAt(0);
        while (GraphicsUtil.shiftChar(a, 7, true, false) > '0') {
            a = GraphicsUtil.shiftChar(a, 7, true, false);
        }
        int pos1 = (int) (a - '0');
        a = keyValue.charAt(pos1);
        int shf = 0;
        while (GraphicsUtil.shiftChar(a, 1, true, false) >= '/') {
            a = GraphicsUtil.shiftChar(a, 1, true, false);
            ++shf;
        }
        --shf;
        a = keyValue.charAt(pos1 + 3);
        while (GraphicsUtil.shiftChar(a, 4, true, false) > '0') {
            a = GraphicsUtil.shiftChar(a, 4, true, false);
        }
        int ndx = 0, pl = (int) (a - '0'), al = 0;
        boolean chp = true;
        // The other characters are unshifted one by one and compared in order with codeId. The
        // first mismatch fails, and only a full match clears isDemo.
        for (int k = 1; k < 11; ++k) {
            if (k == pos1 || k == pos1 + 3) {
                ++k;
            }
            a = keyValue.charAt(k);
            if (al >= pl) {
                chp = !chp;
                al = 0;
            }
            a = GraphicsUtil.shiftChar(a, shf, chp, true);
            ++al;
            if (a != codeId.charAt(ndx)) {
                return false;
            }
            ++ndx;
        }
        isDemo = false;
        return true;
    }
    //--- access - end ---

    //--- persistence - start ---
    private boolean loadRegistration() {
        // The id and key come from records 1 and 2. Any read failure returns false, and startup
        // then generates a new id.
        RecordStoreHandler io = new RecordStoreHandler();
        boolean ok = false;
        if (io.open(APP_STORE, false)) {
            try {
                codeId = new String(io.getRecord(1));
                keyValue = new String(io.getRecord(2));
                io.close();
                ok = true;
            } catch (Exception e) {
                ok = false;
                io.close();
            }
        }
        return ok;
    }

    private void saveRegistration() {
        RecordStoreHandler io = new RecordStoreHandler();
        // The store is deleted and recreated, so it holds only this pair.
        RecordStoreHandler.delete(APP_STORE);
        io.open(APP_STORE, true);
        String[] strs = new String[2];
        strs[0] = codeId;
        strs[1] = keyValue;
        io.addRecords(strs);
        io.close();
    }

    private boolean loadSettings() {
        // The record order must match saveSettings: language, three T/F flags, then the numbers,
        // the device code and the pattern. A failing record makes the load return false, but
        // fields read before it keep their stored values.
        RecordStoreHandler io = new RecordStoreHandler();
        boolean ok = false;
        if (io.open(SET_STORE, false)) {
            try {
                language = new String(io.getRecord(1));
                soundOn = (io.getRecord(2).compareTo("T") == 0);
                vibrationOn = (io.getRecord(3).compareTo("T") == 0);
                backlightOn = (io.getRecord(4).compareTo("T") == 0);
                bpmMin = Integer.parseInt(io.getRecord(5));
                beatsPerBar = Integer.parseInt(io.getRecord(6));
                lastPreset = Integer.parseInt(io.getRecord(7));
                stepCount = Integer.parseInt(io.getRecord(8));
                volumeLevel = Integer.parseInt(io.getRecord(9));
                gridDivision = Integer.parseInt(io.getRecord(10));
                freqLow = Integer.parseInt(io.getRecord(11));
                freqHigh = Integer.parseInt(io.getRecord(12));
                bpmMax = Integer.parseInt(io.getRecord(13));
                meterCode = (byte) Integer.parseInt(io.getRecord(14));
                deviceType = Integer.parseInt(io.getRecord(15));
                lastPattern = Integer.parseInt(io.getRecord(16));
                patternBuffer = new StringBuffer(io.getRecord(17));
                io.close();
                ok = true;
            } catch (Exception e) {
                ok = false;
                io.close();
            }
        }
        return ok;
    }

    private void saveSettings() {
        RecordStoreHandler io = new RecordStoreHandler();
        RecordStoreHandler.delete(SET_STORE);
        io.open(SET_STORE, true);
        // Array index i becomes record i plus 1, the number loadSettings reads it from.
        String[] strs = new String[17];
        strs[0] = language;
        strs[1] = (soundOn ? "T" : "F");
        strs[2] = (vibrationOn ? "T" : "F");
        strs[3] = (backlightOn ? "T" : "F");
        strs[4] = Integer.toString(bpmMin);
        strs[5] = Integer.toString(beatsPerBar);
        strs[6] = Integer.toString(lastPreset);
        strs[7] = Integer.toString(stepCount);
        strs[8] = Integer.toString(volumeLevel);
        strs[9] = Integer.toString(gridDivision);
        strs[10] = Integer.toString(freqLow);
        strs[11] = Integer.toString(freqHigh);
        strs[12] = Integer.toString(bpmMax);
        strs[13] = Integer.toString(meterCode);
        strs[14] = Integer.toString(deviceType);
        strs[15] = Integer.toString(lastPattern);
        strs[16] = patternBuffer.toString();
        io.addRecords(strs);
        io.close();
    }

    public static ChannelSequence[] loadGiros() {
        RecordStoreHandler io = new RecordStoreHandler();
        boolean ok = false;
        String out = null;
        // The index store has one record per progression: a two-digit slot, a three-digit tempo
        // and the name. For example, "05120blues" gives slot 5, tempo 120 and name "blues". A
        // record of "0" or shorter than two characters ends the list. tmp holds ten, and more
        // entries throw and are handled by the catch.
        ChannelSequence[] tmp = new ChannelSequence[10];
        ChannelSequence[] result = null;
        int rcd = 1, gct = 0, nf = 0;
        boolean eom = false;
        if (io.open(GIRO_STORE, false)) {
            try {
                while (!eom) {
                    out = new String(io.getRecord(rcd++));
                    if (out.compareTo("0") != 0 && out.length() >= 2) {
                        tmp[gct] = new ChannelSequence();
                        tmp[gct].slot = Integer.parseInt(out.substring(0, 2));
                        tmp[gct].bpm = Integer.parseInt(out.substring(2, 5));
                        tmp[gct].name = new String(out.substring(5, out.length()));
                        ++gct;
                    } else {
                        eom = true;
                    }
                }
                io.close();
                ok = true;
            } catch (Exception e) {
                // A failure while reading the index discards everything read, so the built-in set
                // is returned.
                ok = false;
                gct = 0;
                io.close();
            }
            nf = gct;
            for (int index = 0; index < gct; ++index) {
                // Each slot's own store holds nine-digit rows: note, duration and velocity in two
                // digits each, then pan, tempo and accent in one each. For example, "040104400"
                // adds note 4, duration 1, velocity 4, pan 4, tempo 0 and accent 0.
                if (io.open(GIRO_STORE + GraphicsUtil.padLeft("" + tmp[index].slot, 2), false)) {
                    try {
                        rcd = 1;
                        eom = false;
                        while (!eom) {
                            int note, duration, velocity, pan, tempo, accent;
                            out = new String(io.getRecord(rcd++));
                            if (out.compareTo("0") != 0 && out.length() >= 2) {
                                note = Integer.parseInt(out.substring(0, 2));
                                duration = Integer.parseInt(out.substring(2, 4));
                                velocity = Integer.parseInt(out.substring(4, 6));
                                pan = Integer.parseInt(out.substring(6, 7));
                                tempo = Integer.parseInt(out.substring(7, 8));
                                accent = Integer.parseInt(out.substring(8, 9));
                                tmp[index].addEntry(note, duration, velocity, pan, tempo, accent);
                            } else {
                                eom = true;
                            }
                        }
                        io.close();
                        ok = true;
                    } catch (Exception e) {
                        // the progression keeps the entries read before the failing record
                        io.close();
                    }
                }
            }
        } else {
            ok = false;
        }
        // A successful read returns exactly the entries found. Otherwise ten defaults are built:
        // two named progressions in slots 0 and 1 and one-entry placeholders in slots 2 to 9, all
        // enabled.
        if (ok) {
            result = new ChannelSequence[nf];
            for (int index = 0; index < nf; ++index) {
                result[index] = tmp[index];
            }
        } else {
            result = new ChannelSequence[10];
            result[0] = new ChannelSequence();
            result[0].name = "arm.";
            result[0].bpm = 40;
            result[0].addEntry(4, 1, 4, 4, 0, 2);
            result[0].addEntry(1, 2, 4, 4, 0, 2);
            result[0].addEntry(6, 2, 4, 4, 0, 2);
            result[0].addEntry(11, 3, 4, 4, 0, 2);
            result[0].enabled = true;
            result[1] = new ChannelSequence();
            result[1].name = "blues";
            result[1].bpm = 70;
            result[1].addEntry(8, 1, 8, 4, 0, 0);
            result[1].addEntry(1, 1, 4, 4, 0, 0);
            result[1].addEntry(8, 1, 4, 4, 0, 0);
            result[1].addEntry(3, 1, 2, 4, 0, 0);
            result[1].addEntry(1, 1, 2, 4, 0, 0);
            result[1].addEntry(8, 1, 4, 4, 0, 0);
            result[1].enabled = true;
            for (int index = 2; index < 10; ++index) {
                result[index] = new ChannelSequence();
                result[index].name = new String("empty-" + index);
                result[index].bpm = 60;
                result[index].addEntry(4, 1, 4, 4, 0, 0);
                result[index].enabled = true;
            }
        }
        return result;
    }

    public final void saveGiros(ChannelSequence[] tg) {
        RecordStoreHandler io = new RecordStoreHandler();
        // The index is rewritten with each entry's array position as its slot, padded to two
        // characters, then the padded tempo and the name, the layout loadGiros reads back.
        RecordStoreHandler.delete(GIRO_STORE);
        io.open(GIRO_STORE, true);
        String[] sys = new String[tg.length];
        int np;
        for (int index = 0; index < tg.length; ++index) {
            sys[index] = new String(GraphicsUtil.padLeft("" + index, 2)
                    + GraphicsUtil.padLeft("" + tg[index].bpm, 3) + tg[index].name);
        }
        io.addRecords(sys);
        io.close();
        for (int index = 0; index < tg.length; ++index) {
            // Only enabled entries get their row store replaced. In demo mode, entries from index
            // 3 on keep just their first row, and the player shows a message for each entry saved.
            if (tg[index].enabled) {
                if (playerScreen != null) {
                    if (isDemo && index >= 3) {
                        playerScreen.showMessage("DEMO work " + (index + 1) + "/" + tg.length + " not saved", 0, 1);
                    } else {
                        playerScreen.showMessage("Saving work " + (index + 1) + "/" + tg.length, 0, 1);
                    }
                }
                // The store suffix is the slot written in the index record, so loadGiros finds it
                // by padding the slot the same way.
                RecordStoreHandler.delete(GIRO_STORE + sys[index].substring(0, 2));
                io.open(GIRO_STORE + sys[index].substring(0, 2), true);
                if (isDemo && index >= 3) {
                    np = 1;
                } else {
                    np = tg[index].getCount();
                }
                String[] rows = new String[np];
                for (int k = 0; k < rows.length; ++k) {
                    int instrum = tg[index].transposeNote(k, 0);
                    // Row fields follow the nine-digit layout loadGiros reads, with transposeNote
                    // giving each row's note.
                    rows[k] = new String("" + GraphicsUtil.padLeft("" + instrum, 2)
                            + GraphicsUtil.padLeft("" + tg[index].getDuration(k), 2)
                            + GraphicsUtil.padLeft("" + tg[index].getVelocity(k), 2)
                            + "" + tg[index].getPan(k)
                            + "" + tg[index].getTempo(k)
                            + "" + tg[index].getAccent(k));
                }
                io.addRecords(rows);
                io.close();
            }
        }
    }

    private void showKeyForm() {
        if (menuScreen != null) {
            menuSelection = menuScreen.getSelected();
        }
        display.setCurrent(keyForm);
    }

    private void submitKey() {
        String tv = keyField.getString();
        // Only a 16-character key is sent, together with the id, as c and k parameters. The status
        // line and a timed alert show progress meanwhile.
        if (tv.length() == 16) {
            postStatus(strings.getEntry(DizLoader.txtConnecting) + " | " + strings.getEntry(DizLoader.txtRegistration), menuScreen);
            showAlert(strings.getEntry(DizLoader.txtConnecting), false, menuScreen.canvas, 5000);
            sendRequest(100, "c=" + codeId + "&k=" + keyField.getString());
        } else {
            showAlert(strings.getEntry(DizLoader.txtInvalidKey), false, menuScreen.canvas, 5000);
        }
    }
    //--- access - end ---

    //--- http protocol - start ---
    public final boolean takeConnectingFlag() {
        // Returns whether a request is pending and marks its coming reply to be dropped. When
        // nothing is pending this clears any stale mark instead.
        replyReceived = connecting;
        return connecting;
    }

    public final void onReply(String res, int rType) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(res);
        onResponse(true, buffer, rType);
    }

    public final void onError(String res, int rType) {
        StringBuffer buffer = new StringBuffer();
        // A null error text becomes an empty buffer.
        if (res != null) {
            buffer.append(res);
        }
        onResponse(false, buffer, rType);
    }

    public final void sendRequest(int rType, String params) {
        try {
            // Only request type 100, the online key check, is sent. It carries the id, key,
            // version, application id and platform name in one encoded query, and other types do
            // nothing.
            switch (rType) {
                case 100:
                    // set before the request is queued: its reply may come before this returns
                    replyReceived = false;
                    // connecting lets cancel and back detect the outstanding request.
                    connecting = true;
                    httpClient.request("msg_rg.asp",
                            HttpFetcher.encode("a=100&" + params + "&v=" + "2.0"
                            + "&ap=" + strings.getEntry(DizLoader.txtAppId) + "&d="
                            + System.getProperty("microedition.platform")), this, 100);
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
        }
    }

    public final void onResponse(boolean isOk, StringBuffer res, int rType) {
        // The pending state ends on any reply. Errors are reported even after a cancel, but a
        // successful reply marked by takeConnectingFlag is dropped once.
        connecting = false;
        if (!isOk) {
            postStatus(null, menuScreen);
            showAlert(strings.getEntry(DizLoader.txtConnectionError), true, null, 5000);
            showMenu(DizLoader.txtMenu);
            return;
        }
        if (replyReceived) {
            replyReceived = false;
            return;
        }
        switch (rType) {
            case 0:
                break;
            case 100:
                processResponse(isOk, res.toString());
                break;
        }
    }

    private void processResponse(boolean iSok, String res) {
        if (iSok) {
            int rCode;
            // The first character is the result code: 0 means the rest is the key, 1 a wrong key
            // and any other digit an already used key. For example, "0" followed by eleven
            // characters sets those eleven as keyValue, which must then pass validateKey.
            if ((rCode = Integer.parseInt(res.substring(0, 1))) == 0) {
                keyValue = new String(res.substring(1, res.length()));
                if (validateKey()) {
                    showAlert(strings.getEntry(DizLoader.txtRegistration) + ": "
                            + strings.getEntry(DizLoader.txtOk) + "!!", true, null, 1000);
                    showMenu(DizLoader.txtMenu);
                    saveRegistration();
                } else {
                    showAlert(strings.getEntry(DizLoader.txtRegistration) + ": "
                            + strings.getEntry(DizLoader.txtFailed) + "!!", true, menuScreen.canvas, 1000);
                }
            } else {
                showAlert((rCode == 1 ? "ERROR" + ": " + "WRONG CD KEY" : "CD KEY ALREADY USED"), true, null, 1000);
                showMenu(DizLoader.txtMenu);
            }
        } else {
            showAlert(strings.getEntry(DizLoader.txtConnectionError) + " >" + res.toString(), true, null, 1000);
            showMenu(DizLoader.txtMenu);
        }
    }
    //--- http protocol - end ---

    //--- utilities - begin ---
    public final String[] readResourceLines(String resourceName) {
        // Reads the resource byte by byte, splitting on newline and dropping carriage returns and
        // empty lines. A final line without a newline is kept, so "a\r\n\r\nb" gives "a" and "b".
        // Each byte becomes one char. A missing resource or any error returns null, and an empty
        // file returns an empty array.
        String[] buf = null;
        Vector tempArray = new Vector();
        InputStream is = null;
        StringBuffer lineBuffer = new StringBuffer();
        try {
            is = getClass().getResourceAsStream("/" + resourceName);
            if (is != null) {
                boolean endFile = false, buffering = true;
                int lineCount = 0, ch = 0;
                while (!endFile && buffering) {
                    if ((ch = is.read()) == -1) {
                        buffering = false;
                    } else if (ch == '\n') {
                        if (lineBuffer.length() > 0) {
                            tempArray.addElement(lineBuffer.toString());
                            lineBuffer.delete(0, lineBuffer.length());
                            lineCount = 0;
                        }
                    } else if (ch != '\r') {
                        lineBuffer.append((char) ch);
                        ++lineCount;
                    }
                }
                if (lineBuffer.length() > 0) {
                    tempArray.addElement(lineBuffer.toString());
                }
                is.close();
                buf = new String[tempArray.size()];
                for (int index = 0; index < tempArray.size(); ++index) {
                    buf[index] = new String((String) tempArray.elementAt(index));
                }
            }
        } catch (IOException ioe) {
        } catch (Exception e) {
        }
        return buf;
    }
    //--- utilities - end ---

    //--- services - begin ---
    private BaseScreen createSoundEngine() {
        // Backends are probed in order, and the first one whose classes all load wins: MIDI
        // control, then the vendor sound API, then plain MMAPI, then a bare BaseScreen. Loading by
        // name means a missing API only fails that probe.
        try {
            Class.forName("javax.microedition.media.control.MIDIControl");
            Class.forName("javax.microedition.media.MediaException");
            Class cl = Class.forName("MidiTonePlayer");
            // A MIDI-capable device uses MidiTonePlayer and is no longer treated as legacy.
            legacyDevice = false;
            return (BaseScreen) cl.newInstance();
        } catch (Exception e) {
            System.out.println("makeGameEffects(SoundEffects ERROR " + e + ")");
        } // Nokia sound API
        try {
            Class.forName("com.nokia.mid.sound.Sound");
            Class.forName("com.nokia.mid.ui.DeviceControl");
            Class cl;
            // Within the vendor API, legacy devices get SoundPlayer and others NokiaSoundPlayer.
            if (legacyDevice) {
                cl = Class.forName("SoundPlayer");
            } else {
                cl = Class.forName("NokiaSoundPlayer");
            }
            return (BaseScreen) cl.newInstance();
        } catch (Exception e) {
        }
        try { // accept plain MMAPI
            Class.forName("javax.microedition.media.Manager");
            Class.forName("javax.microedition.media.MediaException");
            Class cl = Class.forName("MidiTonePlayer");
            return (BaseScreen) cl.newInstance();
        } catch (Exception e) {
        }
        return new BaseScreen();
    }

    private Canvas createCanvas() {
        // fullScreen is assumed true and is cleared only when neither the vendor full canvas nor
        // GameCanvas is available and the plain ScreenCanvas is used.
        fullScreen = true;
        try {
            Class.forName("com.nokia.mid.ui.FullCanvas");
            Class cl = Class.forName("CommandCanvas");
            return (Canvas) cl.newInstance();
        } catch (Exception e) {
        }
        try {
            Class.forName("javax.microedition.lcdui.game.GameCanvas");
            Class cl = Class.forName("TouchCanvas");
            return (Canvas) cl.newInstance();
        } catch (Exception e) {
        }
        fullScreen = false;
        return new ScreenCanvas();
    }
    //--- services - end ---
}
