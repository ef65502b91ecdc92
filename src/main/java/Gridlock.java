/*
 * Serves as the MIDlet entry point: it builds the canvas and game engine, maps the MIDlet
 * lifecycle onto the engine's loop thread, and keeps progress in a record store named by saveName.
 * saveGame and loadGame share one record layout, an int level followed by a boolean sound flag, so
 * their write and read order must match. The engine calls back into it to exit, save, load and
 * check whether a save exists.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class Gridlock extends MIDlet {
	private GameEngine engine;
	private GameCanvas canvas;
	public RecordStore saveStore;
	private Display display;
	private boolean initialized = false;
	
	public String saveName = "GRIDLOCKSAVE";
	
	public Gridlock() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
		engine = new GameEngine(this, canvas);

		// If the store cannot be created, the engine stays idle until select, menu or back is
		// pressed.
		engine.running = initStore();
	}
	
	public void startApp() { 
		display.setCurrent(canvas);
	
		// Entering through screen 8 resumes whatever screen was current, both at first launch and
		// after a pause.
		engine.returnScreen = engine.screen;
		engine.screen = 8;
		engine.stopped = false;
		engine.start();
		
		canvas.repaint();
		canvas.serviceRepaints();
	}

	public void pauseApp() { 
		// Only sets the stop flag; startApp later starts a fresh thread.
		engine.stop();
	}

	public void destroyApp(boolean unconditional) { 
		engine.quit();
	}
	
	/**
	 * Deletes every record and writes a single one, so loadGame's first-record read sees the
	 * latest save; on success renderer.unlockedLevel becomes the saved level.
	 */
	public boolean saveGame() {
		try {
			saveStore = RecordStore.openRecordStore(saveName, true);
			
			try {
				RecordEnumeration e = saveStore.enumerateRecords(null, null, false);
				while (e.hasNextElement()) {
					int ID = e.nextRecordId();
					saveStore.deleteRecord(ID);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}

		     ByteArrayOutputStream baos = new ByteArrayOutputStream();
		     DataOutputStream dos = new DataOutputStream(baos);
		     dos.writeInt(engine.renderer.level);
		     dos.writeBoolean(canvas.soundOn);
		     byte[] b = baos.toByteArray();
		     saveStore.addRecord(b, 0, b.length);
	
			saveStore.closeRecordStore();
			
			engine.renderer.unlockedLevel = engine.renderer.level; 
		} catch (Exception pe) {
			try {
				saveStore.closeRecordStore();
			} catch (Exception ce) {}
			return false;
		}
		return true;
	}
	
	/**
	 * Returns false when the store is missing, because opening with create set to false throws, or
	 * when it holds no records; otherwise it reads the first enumerated record into unlockedLevel
	 * and the sound flag.
	 */
	public boolean loadGame() {
		try{
			saveStore = RecordStore.openRecordStore(saveName, false);
			
			RecordEnumeration e = null;
			byte[] b = null;
 			boolean data = false;			
			
			int count;
            try {
                count = saveStore.getNumRecords();
                if (count > 0){
                	data = true;
                }
            } catch (Exception ex){
            	ex.printStackTrace();
            }  	
			if (data == false){
				saveStore.closeRecordStore();
				return false;
			}
			try {
				e = saveStore.enumerateRecords(null, null, false);
				int ID = e.nextRecordId();
				b = saveStore.getRecord(ID);
         	    ByteArrayInputStream bais = new ByteArrayInputStream(b);
         	    DataInputStream dis = new DataInputStream(bais);
		        engine.renderer.unlockedLevel = dis.readInt(); 
		        canvas.soundOn = dis.readBoolean();
			
				saveStore.closeRecordStore();
				return true;
			} catch (Exception ex) {
				saveStore.closeRecordStore();
				return false;
			}
		} catch (Exception pe) {
			return false;
		}
	}

	/**
	 * True only for an existing store with at least one record; any failure reads as false.
	 */
	public boolean hasRecords(String name) {
		try{
			if (!storeExists(name)) {
				return false;
			}
			
			RecordStore store = RecordStore.openRecordStore(name, false);
			int count = store.getNumRecords();
			store.closeRecordStore();
			if (count > 0) {
				return true;
			}
			else {
				return false;
			
			}
		} catch(Exception e) {
			return false;
		}	
	}
	
	public boolean storeExists(String store) {
		try {
			String[] list = RecordStore.listRecordStores();
			// listRecordStores returns null when the MIDlet owns no stores.
			if(list==null) return false;
			
			for (int i=0;i<list.length;i++) {
				if (store.equals(list[i])) {
					return true;
				}
			}
			
			return false;
		}
		catch (Exception e) {}
		return false;
	}

	/**
	 * Opens with create set to true, so a missing store is created; the result tells the engine
	 * whether storage works.
	 */
	public boolean initStore() { 
        try
		{
			RecordStore rs = RecordStore.openRecordStore(saveName, true);
			rs.closeRecordStore();
			return true;
		}
		catch (Exception rse){
			return false;
		}
        
	}
}
