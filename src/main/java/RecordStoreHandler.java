/*
 * Wraps one RMS record store; open must succeed before the other instance methods are used, and
 * each of them swallows its own exceptions. Strings are stored one record each, in order, as
 * default-encoded bytes, and getRecord gives "0" for ids of 0 or less or on any failure.
 */
import javax.microedition.rms.RecordStore;

public final class RecordStoreHandler {
	private RecordStore recordStore=null;
	public final boolean open(final String storeName, final boolean createNew) {
		try{
			recordStore = RecordStore.openRecordStore(storeName, createNew);
			return true;
		}catch (Exception ex){
			return false;
		}
	}	
	public final void close() {
		try{
			recordStore.closeRecordStore();
		}catch (Exception ex){
		}
	}	
	public static void delete(final String storeName) {
		if(RecordStore.listRecordStores()!=null) {
			try{
				RecordStore.deleteRecordStore(storeName);
			}catch(Exception ex){
			}		
		}
	}
	public final void addRecords(final String[] records) {
		try{
			for(int i=0;i<records.length;i++){
				byte content[] = records[i].getBytes();
				recordStore.addRecord(content, 0, content.length);				
			}
			return;
		}catch (Exception ex){
		}
	}
	public final String getRecord(final int id) {
		try{
			// A record longer than these 100 bytes makes the read fail, so the method returns "0".
			final byte[] rawData = new byte[100];
			if(id<=0) return "0";
			final int len = recordStore.getRecord(id,rawData,0);
			final String recordText = new String(rawData, 0, len);
			return recordText;			
		}catch(Exception ex) {
		}
		return "0";
	}
}
