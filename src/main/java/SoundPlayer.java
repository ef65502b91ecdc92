/*
 * Holds a static table of Nokia tone sounds decoded from text by init() and plays them by index;
 * playSound needs init() to have run, since sounds is null before that.
 */
import com.nokia.mid.sound.Sound;

public class SoundPlayer {
   public static Sound[] sounds;
   public static boolean debugLog = false;
   
   private static int currentSound;
   
	public static void init() {
		if (debugLog) System.out.println("Initialising sound system");
		
		loadSounds();
	}


    private static void loadSounds() {
    	
		if (debugLog) System.out.println("Get Properties");
    	
		String soundPackEncoded[] = {
			"ACEKDKEFNAAEAAIPBMJCAMDAMDJACAMFBBIBDGBBICEOEAIDBEEFIJCBEFBBICEICBEEFIFGAJCAMFBGIBIGBGIBFICEIDBEFJIJCBEFBGICEICBEENIJDJACAMDBADEMDBACNACAMDAMCBEDBACAIDAMDJACAMDBAFBDGCEIEBEEGAJCAMFBBICEIEAAA",
			"ACEKDKEFNAAEAACHCCJCAMDAMDJACAMFBBIBDGBBICEOEAIDBEEFIJCBEFBBIAAA"
		};
		
		sounds = new Sound[soundPackEncoded.length];
		
    	for (int n = 0; n < (soundPackEncoded.length); n++) {
    		sounds[n] = decodeSound(soundPackEncoded[n]);
    	}
    }
    
    /**
     * Each pair of letters from 'A' to 'P' makes one byte, the first giving the high four bits and
     * the second the low four; "BC" gives 1 * 16 + 2 = 18. An odd trailing character is ignored.
     */
    private static Sound decodeSound(String seq) {
    		int size = seq.length() / 2;
    		byte data[] = new byte[size];
    		
    		int c = 0;
    		for (int n = 0; n < size; n++) {
    			data[n] = (byte)((((seq.charAt(c++) - 'A') << 4) + (seq.charAt(c++) - 'A')));
    		}

    	    return new Sound(data, Sound.FORMAT_TONE);
    }
 
	/**
	 * Stores the index in currentSound after starting playback; an index outside the table throws.
	 */
	public static void playSound(int id) {
		sounds[id].play(1);
		currentSound = id;
		if (debugLog) {
			System.out.println("Playing simple sound " + id);
		}
	}
}
