/*
 * Loads a fixed-size table of text lines from a classpath resource and returns them by index. The
 * static block gives each named short constant the next slot number. Bare increments skip slots
 * that have no constant, so each constant is an array index and dizEntryCount is the table size.
 * The constructor reads /diz<name>.txt once. readDiz copies the non-empty lines between the
 * "[DIZ:NAME]" and "[ENDDIZ:NAME]" markers into slots in file order, then writes the name itself
 * into the last slot. getEntry returns a slot's text, or throws for an index outside the array.
 */
import java.io.IOException;
import java.io.InputStream;

final class DizLoader {
   /**
    * Filled once by the constructor. Slots the file does not reach stay null, and getEntry returns
    * that null.
    */
   private String[] dizEntries;
   /**
    * Used only as a counter by the static initializer. After it runs, it equals dizEntryCount.
    */
   private static short dizSlotCount;
   /**
    * Each constant is the position of its line in the section, counting only non-empty lines, so
    * these values must match the order of lines in the resource files.
    */
   static final short txtLangCode;
   static final short txtAppId;
   static final short txtMenu;
   static final short txtOptions;
   static final short txtDocs;
   static final short txtTools;
   static final short txtRegistration;
   static final short txtExit;
   static final short txtCancel;
   static final short txtBack;
   static final short txtSelect;
   static final short txtOk;
   static final short txtContinue;
   static final short txtWait;
   static final short txtLanguage;
   static final short txtEnglish;
   static final short txtItalian;
   static final short txtDevice;
   static final short txtSound;
   static final short txtVibration;
   static final short txtBacklight;
   static final short txtOn;
   static final short txtOff;
   static final short txtMediaInfo;
   static final short txtHelp;
   static final short txtTips;
   static final short txtCredits;
   static final short txtMetronome;
   static final short txtTuner;
   static final short txtChords;
   static final short txtScales;
   static final short txtProgressions;
   static final short txtEditProgressions;
   static final short txtPlay;
   static final short txtRegInfo;
   static final short txtEnterCode;
   static final short txtOnlineKey;
   static final short txtOnlineInfo;
   static final short txtId;
   static final short txtCode;
   static final short txtCdKey;
   static final short txtName;
   static final short txtDemo;
   static final short txtFailed;
   static final short txtInvalidKey;
   static final short txtConnecting;
   static final short txtConnectionError;
   static final short txtNextPage;
   static final short dizEntry49;
   static final short dizEntry50;
   static final short dizEntry51;
   static final short dizEntry52;
   static final short dizEntry53;
   static final short dizEntry54;
   static final short dizEntry55;
   static final short dizEntry56;
   static final short dizEntry57;
   static final short dizEntry58;
   static final short dizEntry59;
   static final short dizEntry60;
   static final short dizEntry61;
   static final short dizEntry62;
   static final short dizEntry63;
   static final short dizEntry64;
   static final short dizEntry65;
   static final short dizEntry66;
   static final short dizEntry67;
   static final short dizEntry68;
   static final short dizEntry69;
   static final short dizEntry70;
   static final short dizEntry71;
   static final short dizEntry72;
   static final short dizEntry73;
   static final short dizEntry74;
   static final short dizEntry75;
   static final short dizEntry76;
   /**
    * The last slot, which is never filled from the file. readDiz writes the requested name here.
    */
   static final short dizNameEntry;
   /**
    * Table size, one more than dizNameEntry. With the increments below this comes to 181, so
    * dizNameEntry is 180.
    */
   static final short dizEntryCount;

   static {
      // Order is the file format. For example, txtOptions gets 3, the bare increment skips 4 and
      // txtDocs gets 5. Adding or removing any step shifts every later index.
      dizSlotCount = 0;
      txtLangCode = dizSlotCount++;
      txtAppId = dizSlotCount++;
      txtMenu = dizSlotCount++;
      txtOptions = dizSlotCount++;
      ++dizSlotCount;
      txtDocs = dizSlotCount++;
      txtTools = dizSlotCount++;
      txtRegistration = dizSlotCount++;
      txtExit = dizSlotCount++;
      txtCancel = dizSlotCount++;
      txtBack = dizSlotCount++;
      txtSelect = dizSlotCount++;
      txtOk = dizSlotCount++;
      txtContinue = dizSlotCount++;
      txtWait = dizSlotCount++;
      txtLanguage = dizSlotCount++;
      txtEnglish = dizSlotCount++;
      txtItalian = dizSlotCount++;
      txtDevice = dizSlotCount++;
      txtSound = dizSlotCount++;
      txtVibration = dizSlotCount++;
      txtBacklight = dizSlotCount++;
      txtOn = dizSlotCount++;
      txtOff = dizSlotCount++;
      txtMediaInfo = dizSlotCount++;
      txtHelp = dizSlotCount++;
      txtTips = dizSlotCount++;
      txtCredits = dizSlotCount++;
      txtMetronome = dizSlotCount++;
      txtTuner = dizSlotCount++;
      txtChords = dizSlotCount++;
      txtScales = dizSlotCount++;
      ++dizSlotCount;
      txtProgressions = dizSlotCount++;
      txtEditProgressions = dizSlotCount++;
      txtPlay = dizSlotCount++;
      txtRegInfo = dizSlotCount++;
      txtEnterCode = dizSlotCount++;
      txtOnlineKey = dizSlotCount++;
      txtOnlineInfo = dizSlotCount++;
      txtId = dizSlotCount++;
      ++dizSlotCount;
      txtCode = dizSlotCount++;
      txtCdKey = dizSlotCount++;
      txtName = dizSlotCount++;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      txtDemo = dizSlotCount++;
      txtFailed = dizSlotCount++;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      txtInvalidKey = dizSlotCount++;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      txtConnecting = dizSlotCount++;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      txtConnectionError = dizSlotCount++;
      txtNextPage = dizSlotCount++;
      dizEntry49 = dizSlotCount++;
      dizEntry50 = dizSlotCount++;
      dizEntry51 = dizSlotCount++;
      dizEntry52 = dizSlotCount++;
      dizEntry53 = dizSlotCount++;
      dizEntry54 = dizSlotCount++;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      dizEntry55 = dizSlotCount++;
      dizEntry56 = dizSlotCount++;
      dizEntry57 = dizSlotCount++;
      dizEntry58 = dizSlotCount++;
      dizEntry59 = dizSlotCount++;
      ++dizSlotCount;
      dizEntry60 = dizSlotCount++;
      ++dizSlotCount;
      ++dizSlotCount;
      ++dizSlotCount;
      dizEntry61 = dizSlotCount++;
      dizEntry62 = dizSlotCount++;
      dizEntry63 = dizSlotCount++;
      dizEntry64 = dizSlotCount++;
      dizEntry65 = dizSlotCount++;
      dizEntry66 = dizSlotCount++;
      dizEntry67 = dizSlotCount++;
      dizEntry68 = dizSlotCount++;
      dizEntry69 = dizSlotCount++;
      dizEntry70 = dizSlotCount++;
      dizEntry71 = dizSlotCount++;
      dizEntry72 = dizSlotCount++;
      dizEntry73 = dizSlotCount++;
      dizEntry74 = dizSlotCount++;
      dizEntry75 = dizSlotCount++;
      dizEntry76 = dizSlotCount++;
      dizNameEntry = dizSlotCount++;
      // Fixes the array length that readDiz allocates and getEntry checks against.
      dizEntryCount = dizSlotCount;
   }

   DizLoader(String name) {
      // No reload exists, so a different language needs a new DizLoader.
      this.dizEntries = this.readDiz(name);
   }

   // reads the lines between [DIZ:NAME] and [ENDDIZ:NAME] from /diz<name>.txt
   private String[] readDiz(String name) {
      // Sized to the whole table, so a short or missing section leaves null slots instead of a
      // shorter array.
      String[] entries = new String[dizEntryCount];
      InputStream stream;
      StringBuffer buffer = new StringBuffer(150);

      try {
         // The file path uses the lowercased name and the markers use the uppercased name. For
         // example, "En" reads /dizen.txt and looks for [DIZ:EN] and [ENDDIZ:EN]. If the resource
         // is missing, the stream is null and every slot, including the name slot, stays null.
         if((stream = this.getClass().getResourceAsStream(new StringBuffer().append("/diz").append(name.toLowerCase()).append(".txt").toString())) != null) {
            boolean inSection = false;
            int entryIndex = 0;

            int character;
            // entryIndex doubles as a stop flag. Setting it to -1 ends the read after the end
            // marker or once the table is full.
            while((character = stream.read()) != -1 && entryIndex >= 0) {
               // Inside the section, a newline closes a line. An empty buffer, such as a blank
               // line or a bare "\r\n", stores nothing and uses no slot.
               if(inSection && character == '\n') {
                  if(buffer.length() > 0) {
                     entries[entryIndex] = new String(buffer.toString());
                     buffer.delete(0, buffer.length());
                     ++entryIndex;
                  }
               } else {
                  // Dropping carriage returns makes CRLF and LF files produce the same entries.
                  if(character != '\r') {
                     buffer.append((char)character);
                  }

                  if(inSection) {
                     // The check runs after every character, so the end marker is recognised as
                     // soon as its ']' arrives, before its newline, and it must start its line.
                     // The size check stops reading on the first non-newline character after slot
                     // 180 is stored.
                     if(buffer.toString().equals(new StringBuffer().append("[ENDDIZ:").append(name.toUpperCase()).append("]").toString()) || entryIndex >= dizEntryCount) {
                        entryIndex = -1;
                     }
                  } else {
                     // The start marker is recognised on its last character. Clearing the buffer
                     // means the marker is never stored, and its newline then arrives in the
                     // section with an empty buffer, so it is ignored.
                     if(buffer.toString().equals(new StringBuffer().append("[DIZ:").append(name.toUpperCase()).append("]").toString())) {
                        inSection = true;
                        buffer.delete(0, buffer.length());
                     } else if(character == '\n') {
                        buffer.delete(0, buffer.length());
                     }
                  }
               }
            }

            stream.close();
            // Runs after reading, so it overwrites any file line that landed in the name slot. It
            // runs only when the resource was found.
            entries[dizNameEntry] = name;
         }
      } catch (IOException e) {
         ;
      }

      System.gc();
      return entries;
   }

   /**
    * Checks against the real array length. An index inside the bounds can still return null for an
    * unfilled slot. For example, id 181 throws with "id=181 is out of bounds. max=181".
    */
   final String getEntry(int id) {
      if(id >= 0 && id < this.dizEntries.length) {
         return this.dizEntries[id];
      } else {
         throw new IllegalArgumentException(new StringBuffer().append("id=").append(id).append(" is out of bounds. max=").append(this.dizEntries.length).toString());
      }
   }
}
