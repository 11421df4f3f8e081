/*
 * Persists game settings in one MIDP record store, one record per numbered key from the constants
 * below. Every read or write opens the store through GetRecordStore, which grows it to
 * kTotalSettings records, then reads or replaces one record and closes it, so no store handle is
 * kept between calls. Booleans are stored as one byte and ints as four bytes from
 * DataOutputStream, and an empty record reads back as false or 0. Unlock lookups turn a map name,
 * and for modes a mode number, into a key. The high-score methods treat each map's scores as a
 * ranked table of (name, score, round) triples spaced three keys apart.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

// Settings encapsulates persistent data manipulating
// Summary of the space of settings
//  - 3 maps 
//
// ~ Global
//  - unlockable maps, gameplay modes and gameplay features per map
//
// ~ Current Difficulty Level 
//
// ~ Current Gameplay Mode
//
// ~ High scores
//      - For each map, a top 5 (Score, Wave) leaders for that map. 
//          - The record space allows for 10.
//
public class Settings {
	
	/**
	 * Store name given to openRecordStore, which creates the store on first open, so a fresh
	 * install starts with only empty records.
	 */
	private final static String kRecordStoreName = "FR_Settings";
	
	// -----------------------------------------------------------------
	// **                    Record Store Indexes                       **
	// -----------------------------------------------------------------

	// Map indexes
	public final static int kGrasslandsIndex = 0;
	/**
	 * These values are the case labels compared against Map.getIndexFromOfficialMapName results,
	 * and index + 1 picks the unlock key below.
	 */
	public final static int kCrossroadsIndex = 1;
	public final static int kDrylandsIndex = 2;

	// Map settings are indexes 1-3
	public final static int kGrasslands_unlocked = 1;
	/**
	 * Each unlock key equals its map index plus one, which IsMapUnlocked and UnlockMap rely on;
	 * e.g. Drylands index 2 gives key 3.
	 */
	public final static int kCrossroads_unlocked = 2;
	public final static int kDrylands_unlocked  = 3;

	// Fast forward settings
	public final static int kGrasslands_FastForward = 4; // false by default
	/**
	 * GetGameplayFeatureKey returns these keys, one per map.
	 */
	public final static int kCrossroads_FastForward = 5; // false by default
	public final static int kDrylands_FastForward = 6; // false by default

	// Classic settings
	public final static int kGrasslands_Classic = 7;
	/**
	 * Like every boolean here, these read false until written, since a new record holds no data.
	 */
	public final static int kCrossroads_Classic = 8;
	public final static int kDrylands_Classic = 9;

	// Endless settings
	public final static int kGrasslands_Endless = 10; // false by default
	public final static int kCrossroads_Endless = 11; // false by default
	public final static int kDrylands_Endless = 12; // false by default

	// Extended settings
	public final static int kGrasslands_Extended = 13; // false by default
	public final static int kCrossroads_Extended = 14; // false by default
	public final static int kDrylands_Extended = 15; // false by default

	// Current difficulty level
	public final static int kDifficultyLevel = 16;
	
	// Current gameplay mode
	public final static int kGameplayMode = 17;
	
	// High scores
	// -- Grasslands
	public final static int kGrasslands_HighScore1_Name = 18;
	/**
	 * Each entry takes three consecutive keys (name, score, round), so entry i (0-based) of a map
	 * has its score at HighScore1_Score + 3*i; e.g. Grasslands i = 2 gives 19 + 6 = 25, the
	 * HighScore3 score key.
	 */
	public final static int kGrasslands_HighScore1_Score = 19;
	public final static int kGrasslands_HighScore1_Round = 20;
	public final static int kGrasslands_HighScore2_Name = 21;
	public final static int kGrasslands_HighScore2_Score = 22;
	public final static int kGrasslands_HighScore2_Round = 23;
	public final static int kGrasslands_HighScore3_Name = 24;
	public final static int kGrasslands_HighScore3_Score = 25;
	public final static int kGrasslands_HighScore3_Round = 26;
	public final static int kGrasslands_HighScore4_Name = 27;
	public final static int kGrasslands_HighScore4_Score = 28;
	public final static int kGrasslands_HighScore4_Round = 29;
	public final static int kGrasslands_HighScore5_Name = 30;
	public final static int kGrasslands_HighScore5_Score = 31;
	public final static int kGrasslands_HighScore5_Round = 32;
	public final static int kGrasslands_HighScore6_Name = 33;
	public final static int kGrasslands_HighScore6_Score = 34;
	public final static int kGrasslands_HighScore6_Round = 35;
	public final static int kGrasslands_HighScore7_Name = 36;
	public final static int kGrasslands_HighScore7_Score = 37;
	public final static int kGrasslands_HighScore7_Round = 38;
	public final static int kGrasslands_HighScore8_Name = 39;
	public final static int kGrasslands_HighScore8_Score = 40;
	public final static int kGrasslands_HighScore8_Round = 41;
	public final static int kGrasslands_HighScore9_Name = 42;
	public final static int kGrasslands_HighScore9_Score = 43;
	public final static int kGrasslands_HighScore9_Round = 44;
	public final static int kGrasslands_HighScore10_Name = 45;
	public final static int kGrasslands_HighScore10_Score = 46;
	public final static int kGrasslands_HighScore10_Round = 47;
	
	// -- Crossroads
	public final static int kCrossroads_HighScore1_Name = 48;
	/**
	 * Crossroads entries start at 48, right after the last Grasslands key 47, with the same
	 * three-key stride.
	 */
	public final static int kCrossroads_HighScore1_Score = 49;
	public final static int kCrossroads_HighScore1_Round = 50;
	public final static int kCrossroads_HighScore2_Name = 51;
	public final static int kCrossroads_HighScore2_Score = 52;
	public final static int kCrossroads_HighScore2_Round = 53;
	public final static int kCrossroads_HighScore3_Name = 54;
	public final static int kCrossroads_HighScore3_Score = 55;
	public final static int kCrossroads_HighScore3_Round = 56;
	public final static int kCrossroads_HighScore4_Name = 57;
	public final static int kCrossroads_HighScore4_Score = 58;
	public final static int kCrossroads_HighScore4_Round = 59;
	public final static int kCrossroads_HighScore5_Name = 60;
	public final static int kCrossroads_HighScore5_Score = 61;
	public final static int kCrossroads_HighScore5_Round = 62;
	public final static int kCrossroads_HighScore6_Name = 63;
	public final static int kCrossroads_HighScore6_Score = 64;
	public final static int kCrossroads_HighScore6_Round = 65;
	public final static int kCrossroads_HighScore7_Name = 66;
	public final static int kCrossroads_HighScore7_Score = 67;
	public final static int kCrossroads_HighScore7_Round = 68;
	public final static int kCrossroads_HighScore8_Name = 69;
	public final static int kCrossroads_HighScore8_Score = 70;
	public final static int kCrossroads_HighScore8_Round = 71;
	public final static int kCrossroads_HighScore9_Name = 72;
	public final static int kCrossroads_HighScore9_Score = 73;
	public final static int kCrossroads_HighScore9_Round = 74;
	public final static int kCrossroads_HighScore10_Name = 75;
	public final static int kCrossroads_HighScore10_Score = 76;
	public final static int kCrossroads_HighScore10_Round = 77;
	
	// -- Drylands
	public final static int kDrylands_HighScore1_Name = 78;
	/**
	 * Drylands entries run from 78 to 107 with the same stride.
	 */
	public final static int kDrylands_HighScore1_Score = 79;
	public final static int kDrylands_HighScore1_Round = 80;
	public final static int kDrylands_HighScore2_Name = 81;
	public final static int kDrylands_HighScore2_Score = 82;
	public final static int kDrylands_HighScore2_Round = 83;
	public final static int kDrylands_HighScore3_Name = 84;
	public final static int kDrylands_HighScore3_Score = 85;
	public final static int kDrylands_HighScore3_Round = 86;
	public final static int kDrylands_HighScore4_Name = 87;
	public final static int kDrylands_HighScore4_Score = 88;
	public final static int kDrylands_HighScore4_Round = 89;
	public final static int kDrylands_HighScore5_Name = 90;
	public final static int kDrylands_HighScore5_Score = 91;
	public final static int kDrylands_HighScore5_Round = 92;
	public final static int kDrylands_HighScore6_Name = 93;
	public final static int kDrylands_HighScore6_Score = 94;
	public final static int kDrylands_HighScore6_Round = 95;
	public final static int kDrylands_HighScore7_Name = 96;
	public final static int kDrylands_HighScore7_Score = 97;
	public final static int kDrylands_HighScore7_Round = 98;
	public final static int kDrylands_HighScore8_Name = 99;
	public final static int kDrylands_HighScore8_Score = 100;
	public final static int kDrylands_HighScore8_Round = 101;
	public final static int kDrylands_HighScore9_Name = 102;
	public final static int kDrylands_HighScore9_Score = 103;
	public final static int kDrylands_HighScore9_Round = 104;
	public final static int kDrylands_HighScore10_Name = 105;
	public final static int kDrylands_HighScore10_Score = 106;
	public final static int kDrylands_HighScore10_Round = 107;

	// Sound settings
	public final static int kSoundSetting = 108;

	// Number of records in the store
	private final static int kTotalSettings = 108;

	/**
	 * Values stored under kSoundSetting; kSoundSetting_New is 0, which is what GetIntSetting
	 * returns for a record never written, so a fresh store reads as New.
	 */
	public static final int kSoundSetting_New = 0;
	public static final int kSoundSetting_On = 1;
	public static final int kSoundSetting_Off = 2;	

	/**
	 * Writes value as a single byte, 1 for true and 0 for false, replacing the record at key;
	 * returns true only when setRecord succeeded. Any RecordStoreException is printed and turned
	 * into a false result rather than thrown.
	 */
	private static boolean SaveBoolSetting(int key, boolean value)
	{
		boolean return_value = false;
		try {
			RecordStore reccord_store = GetRecordStore();
			if (null !=  reccord_store)
			{
				int byteValue = value? 1 : 0;
				byte[] raw = { (byte) byteValue };
				try {
					// setRecord replaces the whole record, so the record's old length does not
					// matter.
					reccord_store.setRecord(key, raw, 0, raw.length);
					return_value = true;
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
				// Closed here because GetRecordStore hands the store back open.
				reccord_store.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return return_value;
	}

	/**
	 * Returns true when the first byte of the record at key is positive. A record with no data
	 * comes back from getRecord as null and reads as false, as do all store errors.
	 */
	private static boolean GetBoolSetting(int key)
	{
		boolean return_value = false;
		try {
			RecordStore reccord_store = GetRecordStore();
			if (null !=  reccord_store)
			{
				byte[] setting = reccord_store.getRecord(key);
				// The store is closed before parsing; only the returned byte array is used
				// afterwards.
				reccord_store.closeRecordStore();
				if (null != setting)
				{
					// Only the first byte counts, and SaveBoolSetting writes 1 or 0, so this gives
					// back the saved value.
					int unparsed = (int) setting[0];
					return_value = (unparsed > 0) ? true : false;
				}
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return return_value;
	}	
	
	/**
	 * Encodes value with DataOutputStream.writeInt as four big-endian bytes and replaces the
	 * record at key with them; e.g. 3 is stored as bytes 0, 0, 0, 3. Returns true only when
	 * setRecord succeeded.
	 */
	private static boolean SaveIntSetting(int key, int value)
	{
		boolean return_value = false;
		try {
			RecordStore reccord_store = GetRecordStore();
			if (null !=  reccord_store)
			{
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	            DataOutputStream dos = new DataOutputStream(baos);
	            try {
					dos .writeInt(value);
				} catch (IOException e) {
					e.printStackTrace();
				}
	            byte[] data = baos.toByteArray();  

	            try {
					reccord_store.setRecord(key,data, 0, data.length);
					return_value = true;
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
	            reccord_store.closeRecordStore();
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return return_value;
	}
	
	/**
	 * Decodes the first four bytes of the record at key with readInt. A null record, or any store
	 * or read error, gives 0, so 0 is the default for every int setting.
	 */
	private static int GetIntSetting(int key)
	{
		int return_value = 0;
		try {
			RecordStore reccord_store = GetRecordStore();
			if (null !=  reccord_store)
			{
				byte[] record = reccord_store.getRecord(key);
				reccord_store.closeRecordStore();
				if (null != record)
				{
		            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(record));  
					// A record shorter than four bytes makes readInt throw an EOFException, an
					// IOException, which is caught below and leaves 0.
					return_value = dis.readInt();
				}
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return return_value;
	}	
	
	
	/**
	 * Opens the store, creating it if absent, and returns it open; callers must close it. Returns
	 * null only when opening fails; if growing the store fails, the open store is still returned.
	 */
	private static RecordStore GetRecordStore()
	{
		 RecordStore reccord_store = null;
		 try {
			reccord_store = RecordStore.openRecordStore(kRecordStoreName, true);

			// Expand the reccord store so that every setting has a record
	    	while (reccord_store.getNumRecords() < kTotalSettings)
	    	{
	    		// Adds a zero-length record. In a new store record IDs begin at 1, so 108 records
	    		// cover keys 1 through kSoundSetting at 108, and key 0 is never a record.
	    		reccord_store.addRecord(null, 0, 0);
	    	}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		return reccord_store;
	}	
	
	/**
	 * Maps a map name to that map's fast-forward key. The key is chosen by the map index alone,
	 * and an index outside 0..2 falls back to Grasslands.
	 */
	private static int GetGameplayFeatureKey(tGameplayFeature feature, String mapName )
	{
		switch (Map.getIndexFromOfficialMapName(mapName))
		{
		case kGrasslandsIndex:
			return kGrasslands_FastForward;

		case kCrossroadsIndex:
			return kCrossroads_FastForward;

		case kDrylandsIndex:
			return kDrylands_FastForward;

		default:
			return kGrasslands_FastForward;
		}
	}
	
	/**
	 * Any mode other than Endless or Extended is Classic. Map indexes other
	 * than 0..2 fall back to Grasslands Classic.
	 */
	private static int GetGameplayModeKey(int mode, String mapName )
	{

		// The outer switch picks the map's group of mode keys and the inner one picks Endless,
		// Extended or Classic; e.g. Crossroads with Endless gives key 11.
		switch (Map.getIndexFromOfficialMapName(mapName))
		{
		case kGrasslandsIndex:
			switch (mode)
			{
			case tGameplayMode.kGameplayMode_Endless: return kGrasslands_Endless;
			case tGameplayMode.kGameplayMode_Extended: return kGrasslands_Extended;
			case tGameplayMode.kGameplayMode_Classic: return kGrasslands_Classic;
			default: return kGrasslands_Classic;
			}

		case kCrossroadsIndex:
			switch (mode)
			{
			case tGameplayMode.kGameplayMode_Endless: return kCrossroads_Endless;
			case tGameplayMode.kGameplayMode_Extended: return kCrossroads_Extended;
			case tGameplayMode.kGameplayMode_Classic: return kCrossroads_Classic;
			default: return kCrossroads_Classic;
			}

		case kDrylandsIndex:
			switch (mode)
			{
			case tGameplayMode.kGameplayMode_Endless: return kDrylands_Endless;
			case tGameplayMode.kGameplayMode_Extended: return kDrylands_Extended;
			case tGameplayMode.kGameplayMode_Classic: return kDrylands_Classic;
			default: return kDrylands_Classic;
			}

		default: return kGrasslands_Classic;
		}
	
	}

	/**
	 * Unless Can.UNLOCK_ALL_FEATURES is set, reads the per-map feature flag, which stays false
	 * until UnlockGameplayFeature stores true.
	 */
	public static boolean IsGameplayFeatureUnlocked(tGameplayFeature feature, String mapName)
	{
		// Backdoor for unlocking all features by setting this variable
		if (Can.UNLOCK_ALL_FEATURES) {return true;}
		
		
		return GetBoolSetting(GetGameplayFeatureKey(feature, mapName));
	}
	
	
	/**
	 * No method in this class stores false to an unlock key, so unlocks made here are not undone
	 * through this class.
	 */
	public static void UnlockGameplayFeature(tGameplayFeature feature, String mapName)
	{
		SaveBoolSetting(GetGameplayFeatureKey(feature, mapName), true);
	}
	
	/**
	 * Same override as above; otherwise reads the flag chosen by GetGameplayModeKey, so an unknown
	 * mode checks the map's Classic flag.
	 */
	public static boolean IsGameplayModeUnlocked(int mode, String mapName)
	{
		// Backdoor for unlocking all features by setting this variable
		if (Can.UNLOCK_ALL_FEATURES) {return true;}
		
		return GetBoolSetting(GetGameplayModeKey(mode, mapName));
	}	
	
	
	/**
	 * Writes true under the same key that IsGameplayModeUnlocked reads for the same mode and map.
	 */
	public static void UnlockGameplayMode(int mode, String mapName)
	{
		SaveBoolSetting(GetGameplayModeKey(mode, mapName), true);
	}

	
	public static boolean IsMapUnlocked(String mapName)
	{
		// Backdoor for unlocking all features by setting this variable
		if (Can.UNLOCK_ALL_FEATURES) {return true;}
		
		// Index plus one lands on the unlock keys 1..3; e.g. Grasslands index 0 reads key 1.
		return GetBoolSetting(Map.getIndexFromOfficialMapName(mapName) + 1);
	}
	
	public static void UnlockMap(String mapName)
	{
		SaveBoolSetting(Map.getIndexFromOfficialMapName(mapName) + 1, true);
	}
	
	
	/**
	 * The level is stored as given, with no range check; GetDifficultyLevel filters it on read.
	 */
	public static void UpdateDifficultyLevel(int level)
	{
		SaveIntSetting(kDifficultyLevel, level);
	}

	public static int GetDifficultyLevel()
	{
		// Any stored value that is not one of the three known levels comes back as 0, as does a
		// record never written.
		int raw_setting = GetIntSetting(kDifficultyLevel);
		if (raw_setting == tDifficultyLevel.kDifficultyLevel_Easy) return tDifficultyLevel.kDifficultyLevel_Easy;
		else if (raw_setting == tDifficultyLevel.kDifficultyLevel_Medium) return tDifficultyLevel.kDifficultyLevel_Medium;
		else if (raw_setting == tDifficultyLevel.kDifficultyLevel_Hard) return tDifficultyLevel.kDifficultyLevel_Hard;
		else return 0;
	}

	public static void SetSoundSetting(int value)
	{
		SaveIntSetting(kSoundSetting, value);
	}

	/**
	 * Returns the raw stored value unchecked; 0 (kSoundSetting_New) when never set.
	 */
	public static int GetSoundSetting()
	{
		return GetIntSetting(kSoundSetting);
	}	
	
	public static void SetGameplayMode(int mode)
	{
		SaveIntSetting(kGameplayMode, mode);
	}

	public static int GetGameplayMode()
	{
		// As in GetDifficultyLevel, unknown stored values collapse to 0.
		int raw_setting = GetIntSetting(kGameplayMode);
		if (raw_setting == tGameplayMode.kGameplayMode_Classic) return tGameplayMode.kGameplayMode_Classic;
		else if (raw_setting == tGameplayMode.kGameplayMode_Endless) return tGameplayMode.kGameplayMode_Endless;
		else if (raw_setting == tGameplayMode.kGameplayMode_Extended) return tGameplayMode.kGameplayMode_Extended;
		else return 0;
	}
	
	// Sets a highscore entry and returns the index in the records that this entry was added, or -1
	public static int SetHighScore(String mapName, int round, int score)
	{
		// Stays -1 when the map name is not one of the three lowercase names, in which case
		// nothing is written, or when the score beats no entry.
		int return_index = -1;
		
		// Names are compared exactly, so case matters; a null mapName throws NullPointerException.
		if (0 == mapName.compareTo("grasslands"))
		{	
			boolean placed = false;
			int rolling_highscore = 0;
			int rolling_high_round = 0;
			// Insertion into a descending list. Find the first slot whose score is strictly lower,
			// write the new entry there, then move each later entry down one slot by carrying the
			// old one in rolling_*; the entry in the last slot is dropped. E.g. scores 50, 30, 10,
			// 0 with a new 40: slot 1 gets 40 and 1 is returned, slot 2 gets 30, slot 3 gets 10.
			for (int i = 0; i < ScoresForm.kNumHighScoreEntries; ++i)
			{
				// Current highscore
				int current_highscore = GetHighScoreAsInt(mapName, i);
				// Both values are read before this slot is overwritten, which is what lets the old
				// entry be carried to the next slot.
				int current_high_round = GetHighScoreWaveAsInt(mapName, i);

				if (!placed)
				{
					// See if the current score we're trying to enter is higher
					if (score > current_highscore)
					{
						// Reached only when score is strictly higher, so an equal score goes below
						// the existing one; the displaced entry is held for the next slot.
						rolling_highscore = current_highscore;
						rolling_high_round = current_high_round;
						placed = true;
						return_index = i;
						
						// Save this highscore
						SaveIntSetting(kGrasslands_HighScore1_Score + 3*i, score);
						// The round is stored one higher than passed, so round 0 is saved as 1.
						SaveIntSetting(kGrasslands_HighScore1_Round + 3*i, round + 1);
					}
				}
				else
				{
					// Save this highscore
					SaveIntSetting(kGrasslands_HighScore1_Score + 3*i, rolling_highscore);
					// Only score and round keys move down; the name key that starts each triple is
					// not written.
					SaveIntSetting(kGrasslands_HighScore1_Round + 3*i, rolling_high_round);
					
					// Cache the current highscore which we'll put in the next slot
					rolling_highscore = current_highscore;
					rolling_high_round = current_high_round;
				}
			}
		}
		else if (0 == mapName.compareTo("crossroads"))
		{
			// Same insertion as the Grasslands branch, on Crossroads keys starting at 49.
			boolean placed = false;
			int rolling_highscore = 0;
			int rolling_high_round = 0;
			for (int i = 0; i < ScoresForm.kNumHighScoreEntries; ++i)
			{
				// Current highscore
				int current_highscore = GetHighScoreAsInt(mapName, i);
				int current_high_round = GetHighScoreWaveAsInt(mapName, i);

				if (!placed)
				{
					// See if the current score we're trying to enter is higher
					if (score > current_highscore)
					{
						rolling_highscore = current_highscore;
						rolling_high_round = current_high_round;
						placed = true;
						return_index = i;
						
						// Save this highscore
						SaveIntSetting(kCrossroads_HighScore1_Score + 3*i, score);
						SaveIntSetting(kCrossroads_HighScore1_Round + 3*i, round + 1);
					}
				}
				else
				{
					// Save this highscore
					SaveIntSetting(kCrossroads_HighScore1_Score + 3*i, rolling_highscore);
					SaveIntSetting(kCrossroads_HighScore1_Round + 3*i, rolling_high_round);
					
					// Cache the current highscore which we'll put in the next slot
					rolling_highscore = current_highscore;
					rolling_high_round = current_high_round;
				}
			}
		}
		else if (0 == mapName.compareTo("drylands"))
		{
			// Same insertion again, on Drylands keys starting at 79.
			boolean placed = false;
			int rolling_highscore = 0;
			int rolling_high_round = 0;
			for (int i = 0; i < ScoresForm.kNumHighScoreEntries; ++i)
			{
				// Current highscore
				int current_highscore = GetHighScoreAsInt(mapName, i);
				int current_high_round = GetHighScoreWaveAsInt(mapName, i);

				if (!placed)
				{
					// See if the current score we're trying to enter is higher
					if (score > current_highscore)
					{
						rolling_highscore = current_highscore;
						rolling_high_round = current_high_round;
						placed = true;
						return_index = i;
						
						// Save this highscore
						SaveIntSetting(kDrylands_HighScore1_Score + 3*i, score);
						SaveIntSetting(kDrylands_HighScore1_Round + 3*i, round + 1);
					}
				}
				else
				{
					// Save this highscore
					SaveIntSetting(kDrylands_HighScore1_Score + 3*i, rolling_highscore);
					SaveIntSetting(kDrylands_HighScore1_Round + 3*i, rolling_high_round);
					
					// Cache the current highscore which we'll put in the next slot
					rolling_highscore = current_highscore;
					rolling_high_round = current_high_round;
				}
			}
		}

		

		
		return return_index;
	}

	/**
	 * Returns the stored score of entry index for the map, or 0 for an unknown name or an empty
	 * slot. Index is not range-checked, so it must stay within the map's entries; e.g. Grasslands
	 * index 10 gives key 49, the first Crossroads score.
	 */
	public static int GetHighScoreAsInt(String mapName, int index)
	{
		int return_value = 0;

		if (0 == mapName.compareTo("grasslands"))
		{
			return_value = GetIntSetting(kGrasslands_HighScore1_Score + 3*index);
		}
		else if (0 == mapName.compareTo("crossroads"))
		{
			return_value = GetIntSetting(kCrossroads_HighScore1_Score + 3*index);
		}
		else if (0 == mapName.compareTo("drylands"))
		{
			return_value = GetIntSetting(kDrylands_HighScore1_Score + 3*index);
		}
		
		return return_value;
	}

			
	/**
	 * Returns the score as text, or null when it is 0 or less; NumHighScoreEntries takes that null
	 * to mean an empty slot.
	 */
	public static String GetHighScore(String mapName, int index)
	{
		int score = 0;

		if (0 == mapName.compareTo("grasslands"))
		{
			score = GetIntSetting(kGrasslands_HighScore1_Score + 3*index);
		}
		else if (0 == mapName.compareTo("crossroads"))
		{
			score = GetIntSetting(kCrossroads_HighScore1_Score + 3*index);
		}
		else if (0 == mapName.compareTo("drylands"))
		{
			score = GetIntSetting(kDrylands_HighScore1_Score + 3*index);
		}
		
		String return_value = null;
		if (score > 0)
		{
			return_value = "" + score;
		}

		return return_value;
	}
	
	public static String GetHighScoreName(String mapName, int index)
	{
		return "test";
	}	
	
	/**
	 * Returns the round as stored, which is the passed round plus one, or 0 for an empty slot or
	 * an unknown name.
	 */
	public static int GetHighScoreWaveAsInt(String mapName, int index)
	{
		int return_value = 0;

		if (0 == mapName.compareTo("grasslands"))
		{
			return_value = GetIntSetting(kGrasslands_HighScore1_Round + 3*index);
		}
		else if (0 == mapName.compareTo("crossroads"))
		{
			return_value = GetIntSetting(kCrossroads_HighScore1_Round + 3*index);
		}
		else if (0 == mapName.compareTo("drylands"))
		{
			return_value = GetIntSetting(kDrylands_HighScore1_Round + 3*index);
		}
		
		return return_value;
	}	
	
	/**
	 * Returns the stored round as text; an unknown map name gives an empty string, while an empty
	 * slot gives "0".
	 */
	public static String GetHighScoreWave(String mapName, int index)
	{
		String return_value = "";
		if (0 == mapName.compareTo("grasslands"))
		{
			return_value += (GetIntSetting(kGrasslands_HighScore1_Round + 3*index));
		}
		else if (0 == mapName.compareTo("crossroads"))
		{
			return_value += (GetIntSetting(kCrossroads_HighScore1_Round + 3*index));
		}
		else if (0 == mapName.compareTo("drylands"))
		{
			return_value += (GetIntSetting(kDrylands_HighScore1_Round + 3*index));
		}
		return return_value;
	}
	
    /**
     * Counts slots from the top until the first one without a positive score or the entry limit,
     * so it stops at the first empty slot even if later slots hold scores.
     */
    public static int NumHighScoreEntries(String mapName)
    {
    	int count = 0;
    	while (count < ScoresForm.kNumHighScoreEntries && GetHighScore(mapName, count) != null)
    	{
    		count++;
    	}
    	return count;
    }
}
