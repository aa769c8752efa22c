import java.io.IOException;
import java.io.InputStream;

/**
 * Loads numbered text entries for one named section of a resource file into fixed slots.
 */
final class DizLoader {
   private String[] dizEntries;
   private static short dizSlotCount;
   static final short dizEntry1;
   static final short dizEntry2;
   static final short dizEntry3;
   static final short dizEntry4;
   static final short dizEntry5;
   static final short dizEntry6;
   static final short dizEntry7;
   static final short dizEntry8;
   static final short dizEntry9;
   static final short dizEntry10;
   static final short dizEntry11;
   static final short dizEntry12;
   static final short dizEntry13;
   static final short dizEntry14;
   static final short dizEntry15;
   static final short dizEntry16;
   static final short dizEntry17;
   static final short dizEntry18;
   static final short dizEntry19;
   static final short dizEntry20;
   static final short dizEntry21;
   static final short dizEntry22;
   static final short dizEntry23;
   static final short dizEntry24;
   static final short dizEntry25;
   static final short dizEntry26;
   static final short dizEntry27;
   static final short dizEntry28;
   static final short dizEntry29;
   static final short dizEntry30;
   static final short dizEntry31;
   static final short dizEntry32;
   static final short dizEntry33;
   static final short dizEntry34;
   static final short dizEntry35;
   static final short dizEntry36;
   static final short dizEntry37;
   static final short dizEntry38;
   static final short dizEntry39;
   static final short dizEntry40;
   static final short dizEntry41;
   static final short dizEntry42;
   static final short dizEntry43;
   static final short dizEntry44;
   static final short dizEntry45;
   static final short dizEntry46;
   static final short dizEntry47;
   static final short dizEntry48;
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
   static final short dizNameEntry;
   static final short dizEntryCount;

   static {
      // Each entry takes the next slot; bare increments leave unused slots, so every slot number
      // after a gap moves if a line is added or removed.
      dizSlotCount = 0;
      dizEntry1 = dizSlotCount++;
      dizEntry2 = dizSlotCount++;
      dizEntry3 = dizSlotCount++;
      dizEntry4 = dizSlotCount++;
      ++dizSlotCount;
      dizEntry5 = dizSlotCount++;
      dizEntry6 = dizSlotCount++;
      dizEntry7 = dizSlotCount++;
      dizEntry8 = dizSlotCount++;
      dizEntry9 = dizSlotCount++;
      dizEntry10 = dizSlotCount++;
      dizEntry11 = dizSlotCount++;
      dizEntry12 = dizSlotCount++;
      dizEntry13 = dizSlotCount++;
      dizEntry14 = dizSlotCount++;
      dizEntry15 = dizSlotCount++;
      dizEntry16 = dizSlotCount++;
      dizEntry17 = dizSlotCount++;
      dizEntry18 = dizSlotCount++;
      dizEntry19 = dizSlotCount++;
      dizEntry20 = dizSlotCount++;
      dizEntry21 = dizSlotCount++;
      dizEntry22 = dizSlotCount++;
      dizEntry23 = dizSlotCount++;
      dizEntry24 = dizSlotCount++;
      dizEntry25 = dizSlotCount++;
      dizEntry26 = dizSlotCount++;
      dizEntry27 = dizSlotCount++;
      dizEntry28 = dizSlotCount++;
      dizEntry29 = dizSlotCount++;
      dizEntry30 = dizSlotCount++;
      dizEntry31 = dizSlotCount++;
      ++dizSlotCount;
      dizEntry32 = dizSlotCount++;
      dizEntry33 = dizSlotCount++;
      dizEntry34 = dizSlotCount++;
      dizEntry35 = dizSlotCount++;
      dizEntry36 = dizSlotCount++;
      dizEntry37 = dizSlotCount++;
      dizEntry38 = dizSlotCount++;
      dizEntry39 = dizSlotCount++;
      ++dizSlotCount;
      dizEntry40 = dizSlotCount++;
      dizEntry41 = dizSlotCount++;
      dizEntry42 = dizSlotCount++;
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
      dizEntry43 = dizSlotCount++;
      dizEntry44 = dizSlotCount++;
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
      dizEntry45 = dizSlotCount++;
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
      dizEntry46 = dizSlotCount++;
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
      dizEntry47 = dizSlotCount++;
      dizEntry48 = dizSlotCount++;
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
      // The section name is stored in the last slot, and dizEntryCount sizes the array.
      dizNameEntry = dizSlotCount++;
      dizEntryCount = dizSlotCount;
   }

   DizLoader(String name) {
      this.dizEntries = this.readDiz(name);
   }

   // reads the lines between [DIZ:NAME] and [ENDDIZ:NAME] from /diz<name>.txt
   private String[] readDiz(String name) {
      // Slots that the file never fills stay null, as does every slot when the resource is
      // missing.
      String[] entries = new String[dizEntryCount];
      InputStream stream;
      StringBuffer buffer = new StringBuffer(150);

      try {
         if((stream = this.getClass().getResourceAsStream(new StringBuffer().append("/diz").append(name.toLowerCase()).append(".txt").toString())) != null) {
            boolean inSection = false;
            int entryIndex = 0;

            int character;
            // entryIndex is set to -1 to stop reading at the end marker or when the slots are
            // full.
            while((character = stream.read()) != -1 && entryIndex >= 0) {
               // Inside a section each nonempty line fills the next slot; empty lines are skipped.
               if(inSection && character == 10) {
                  if(buffer.length() > 0) {
                     entries[entryIndex] = new String(buffer.toString());
                     buffer.delete(0, buffer.length());
                     ++entryIndex;
                  }
               } else {
                  // Carriage returns are dropped so CRLF files match the section markers.
                  if(character != 13) {
                     buffer.append((char)character);
                  }

                  if(inSection) {
                     // The end marker is compared while the buffer is still growing, so it ends
                     // reading before being stored.
                     if(buffer.toString().equals(new StringBuffer().append("[ENDDIZ:").append(name.toUpperCase()).append("]").toString()) || entryIndex >= dizEntryCount) {
                        entryIndex = -1;
                     }
                  } else {
                     if(buffer.toString().equals(new StringBuffer().append("[DIZ:").append(name.toUpperCase()).append("]").toString())) {
                        inSection = true;
                        buffer.delete(0, buffer.length());
                     } else if(character == 10) {
                        buffer.delete(0, buffer.length());
                     }
                  }
               }
            }

            stream.close();
            // The name slot is filled only when the resource opened.
            entries[dizNameEntry] = name;
         }
      } catch (IOException e) {
         ;
      }

      System.gc();
      return entries;
   }

   final String getEntry(int id) {
      if(id >= 0 && id < this.dizEntries.length) {
         return this.dizEntries[id];
      } else {
         // An index past the array throws rather than returning null.
         throw new IllegalArgumentException(new StringBuffer().append("id=").append(id).append(" is out of bounds. max=").append(this.dizEntries.length).toString());
      }
   }
}
