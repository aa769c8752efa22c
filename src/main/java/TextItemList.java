/*
 * Keeps an ordered list of HelpBoxRow objects and forwards text, hint, height and drawing calls to
 * the row at a given index. Most accessors check only that id is below the item count, ignoring
 * the call or returning null or 0 beyond it, while negative ids reach Vector unchecked.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TextItemList {
    private Vector items = null;

    public TextItemList() {
        items = new Vector();
    }

    /**
     * Rows are appended, so a row's id is its position, and the ids of later rows drop by one
     * after removeItem of an earlier id.
     */
    public final void addItem(final String text,final Font font,final int width,final int size,final int align,final int alpha) {
        final HelpBoxRow item = new HelpBoxRow(text,font,width,size,align,alpha);
        items.addElement(item);
    }

    /**
     * Passes the text to the row's setImage, while setItemHint passes its text to setText.
     */
    public final void setItemText(final int id,final String text) {
        if (id < items.size()) {
        	((HelpBoxRow) items.elementAt(id)).setImage(text);
        }
    }

    public final void setItemHint(final int id,final String text) {
        if (id < items.size()) {
        	((HelpBoxRow) items.elementAt(id)).setText(text);
        }
    }

    public final String getItemText(final int id) {
        if (id < items.size()) {
            return ((HelpBoxRow) items.elementAt(id)).getText();
        }
        return null;
    }

    public final int getItemSize(final int id) {
        if (id < items.size()) {
            return ((HelpBoxRow) items.elementAt(id)).rowHeight;
        }
        return 0;
    }

    public final void paintItem(final Graphics graphics,final int id,final int top) {
        if (id < items.size()) {
        	((HelpBoxRow) items.elementAt(id)).draw(graphics, top);
        }
    }

    public final int getItemCount() {
        return items.size();
    }

    /**
     * Has no range check, so an id at or past getItemCount() makes Vector throw.
     */
    public final boolean isItemVisible(final int id) {
    	return ((HelpBoxRow) items.elementAt(id)).isImage();
    }

    public final void removeItem(final int id) {
        if (id < items.size()) {
            items.removeElementAt(id);
        }
    }
   
    public final HelpBoxRow getItem(final int id) {
        if (id < items.size()) 
            return (HelpBoxRow) items.elementAt(id);
        return null;
    }
    
    public final void appendItem(final HelpBoxRow item) {
        items.addElement(item);
    }

}
