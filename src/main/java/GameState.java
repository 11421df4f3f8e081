/*
 * Saves and restores game data in a MIDP record store through one byte buffer walked by a shared
 * cursor. Each SERIALIZE overload writes its value when saving and reads it when loading, so a
 * single routine can handle both directions. A session runs beginSerializing, then SERIALIZE calls
 * in a fixed order, then endSerializing. A load must repeat the save's call order byte for byte.
 * Saving fills a 12000-byte array, and endSerializing appends the used part as a new record;
 * loading reads record mKey. The static helpers test for and delete named stores.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class GameState 
{
	/**
	 * Read/write cursor into mStorageBuff, shared by every SERIALIZE overload. beginSerializing
	 * resets it to 0, and after a save it equals the length of the record.
	 */
	public int mSaveByteCount;
	/**
	 * Store opened by the constructor, or null if opening failed; close() releases it.
	 */
	RecordStore rs;
	public int mVersion;
	/**
	 * Direction fixed at construction: true makes each SERIALIZE call read, false makes it write.
	 */
	public boolean mLoading;
	/**
	 * Record ID read when loading. It starts at 1, the ID RMS gives the first record added to a
	 * store, and each successful save replaces it with the new record's ID.
	 */
	public int mKey;
	public byte mPermanentStorageBuff[] = new byte[12000]; //WARNING, IF YOU CHANGE THIS SIZE, CHECK THAT YOU DONT CAUSE OUT OF MEMORY ERROR
	/**
	 * Buffer the cursor walks: the permanent array while saving, the loaded record while loading,
	 * and null after endSerializing.
	 */
	public byte mStorageBuff[];
	public byte mSmallBuff[];
	public byte mSaveBuff[];

	GameState(String fileName, boolean gameIsLoading)
	{	
		if (mPermanentStorageBuff.length < 2000)
			System.out.println("not enough memory for game save");

		mSmallBuff = new byte[128];
		// The store is created if it does not yet exist; on failure rs stays null and
		// endSerializing adds nothing.
		rs = this.GetRecordStore(fileName, true);
		mLoading = gameIsLoading;
		mKey = 1;	
	}	
	
	/**
	 * Each RecordStoreException ends in a null result. RecordStoreNotFoundException is expected
	 * when createIfNecessary is false, so it is not printed. The subclass catches must come before
	 * RecordStoreException for Java to compile them.
	 */
	private static RecordStore GetRecordStore(String filename, boolean createIfNecessary)
	{
		RecordStore theStore = null;
		
		try
		{
			theStore = RecordStore.openRecordStore(filename,createIfNecessary);
		}
		catch(RecordStoreFullException recordStoreFull)
		{
			recordStoreFull.printStackTrace();
		}
		catch(RecordStoreNotFoundException recordStoreNotFound)
		{
		}
		catch(RecordStoreException recordStoreException)
		{
			recordStoreException.printStackTrace();
		}
		return theStore;
	}
	
	
	public static boolean doesFileExist(String filename) //opens the store without creating it; it exists if the open succeeds
	{
		RecordStore theStore = GameState.GetRecordStore(filename, false);
		boolean exists = (theStore != null);
		
		try
		{
			// RMS counts opens, so this handle must be closed or the store stays open, and an open
			// store cannot be deleted.
			if (exists)
				theStore.closeRecordStore();
		}
		catch(RecordStoreNotOpenException recordStoreNotOpen)
		{
			recordStoreNotOpen.printStackTrace();
		}
		catch(RecordStoreException recordStoreException)
		{
			recordStoreException.printStackTrace();
		}
		theStore = null;
		
		return exists;
	}
	
	public static void deleteFile(String filename)
	{
		try 
		{
			// A missing store is ignored. A store that is still open, such as one a live GameState
			// holds, makes this throw RecordStoreException, which is only printed.
			RecordStore.deleteRecordStore(filename);
		}
		catch(RecordStoreNotFoundException recordStoreNotFound)
		{
		}
		catch(RecordStoreException recordStoreException)
		{
			recordStoreException.printStackTrace();	
		}
	}	
	
	public void close()
	{
		try
		{
			// rs is null when the constructor could not open the store.
			if (rs != null) rs.closeRecordStore();
		}
		catch(RecordStoreNotOpenException recordStoreNotOpen)
		{
			System.out.print("bad record store in close");
			recordStoreNotOpen.printStackTrace();
		}
		catch(RecordStoreException recordStoreException)
		{
			System.out.print("bad record store in close 2");
			recordStoreException.printStackTrace();
		}
	}

	public boolean isLoading()
	{
		return mLoading;
	}
	
	/**
	 * Resets the cursor. When loading, record mKey is copied into mStorageBuff. If that fails,
	 * false is returned and nothing may be read.
	 */
	public boolean beginSerializing()
	{
		mSaveByteCount = 0;
		
		System.out.println("available memory before begin Serializing: " + Runtime.getRuntime().freeMemory());
		
		if (mLoading)	//reading from storage
		{
			try
			{
				// getRecord returns an array sized exactly to the record, so reading past the
				// saved length throws ArrayIndexOutOfBoundsException.
				mStorageBuff = rs.getRecord(mKey);
			}
			catch(RecordStoreNotFoundException recordStoreNotFound)
			{			
				return false;
			}
			catch (RecordStoreException recordStoreException)
			{			
				return false;
			}
			
		}
		else	// saving to storage
		{
			// The same 12000-byte array is reused by each save. Writing past 12000 bytes throws
			// ArrayIndexOutOfBoundsException. Old bytes beyond the cursor stay in the array but
			// are not stored.
			mStorageBuff = mPermanentStorageBuff;
		}
		
		System.out.println("available memory at end of begin Serializing: " + Runtime.getRuntime().freeMemory());
		
		return true;
	}
	
	public boolean endSerializing()
	{

				System.out.println(" *** END OF SERIALIZING *** \n");

				System.out.print(mSaveByteCount);
				System.out.println("\n");
				
		// if it was a savegame record, add to record store after saving it to a byte array
		boolean saved = false;
		// Only saves touch the store; after a load, saved stays false and the method returns
		// false.
		if(!mLoading)
		{
			try
			{
				if(rs!= null)
				{
					// Only the first mSaveByteCount bytes go into a new record, earlier records
					// are kept, and mKey moves to the new ID.
					mKey = rs.addRecord(mStorageBuff, 0, mSaveByteCount);
					saved = true;
				}
			}
			catch(RecordStoreFullException recordStoreFull)
			{
			}
			catch(RecordStoreNotFoundException recordStoreNotFound)
			{
			}
			catch (RecordStoreException recordStoreException)
			{
			}
		}
		
		// SERIALIZE calls made after this and before the next beginSerializing throw
		// NullPointerException.
		mStorageBuff = null;
		
		System.out.println("available memory after endSerializing: " + Runtime.getRuntime().freeMemory());
		
		return true && saved;
	}
	
	boolean SaveString(String str)
	{
		// Encoded with the platform default charset, the same one GetString decodes with.
		mSaveBuff = str.getBytes();
		int strByteCount = (mSaveBuff).length;

		// Layout is a 4-byte big-endian length followed by the raw bytes, so a 2-byte string takes
		// 6 bytes: 00 00 00 02 and then its two bytes.
		SERIALIZE(strByteCount);
		for (int i=0;i<strByteCount;i++)
			mStorageBuff[mSaveByteCount++] = mSaveBuff[i];					
		return true;
	}
	
	private String GetString()
	{	
		// When loading, SERIALIZE ignores its argument, so the 1 has no effect; this reads the
		// 4-byte length prefix.
		int strByteCount = SERIALIZE(1);				
		String str = new String(mStorageBuff, mSaveByteCount,strByteCount);
		mSaveByteCount+=strByteCount;
		return str;
	}

	/**
	 * Returns the loaded string when loading and the argument unchanged when saving, so field =
	 * SERIALIZE_STRING(field) serves both directions.
	 */
	public String SERIALIZE_STRING(String str)
	{
		if(mLoading)
		{
			str = GetString();
		}
		else
		{
			SaveString(str);		//takes in str and then assigns to the mSaveBuff bytes then saves 
		}
		return str;
	}

	/**
	 * Returning the value lets field = SERIALIZE(field) work for save and load alike. Bytes are
	 * big-endian: 300 is stored as 00 00 01 2C.
	 */
	public int SERIALIZE(int value)
	{
		if (mLoading)
			value = (mStorageBuff[mSaveByteCount++] << 24) & 0xFF000000
				|  (mStorageBuff[mSaveByteCount++] << 16) & 0x00FF0000
				|  (mStorageBuff[mSaveByteCount++] << 8)  & 0x0000FF00 
				|  (mStorageBuff[mSaveByteCount++])  & 0x000000FF;
		else
		{
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 24) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 16) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 8) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)(value & 0xFF);			
		}
		return value;		
	}
	
	public long SERIALIZE(long value)
	{
		if(mLoading)
		{
			// Each byte is widened to long and masked with 0xFFL before shifting, so a byte such
			// as 0x80 adds 0x80 and not a run of high one-bits.
			value = (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 56)
			| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 48)
			| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 40)
			| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 32)
			| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 24)
			| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 16)
			| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 8)
			| ((long) mStorageBuff[mSaveByteCount++] & 0xFFL);	
		}
		else
		{
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 56) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 48) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 40) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 32) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 24) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 16) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((value >> 8) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)(value & 0xFF);			
		}
		return value;
	}

	/**
	 * Stored as the 4 bytes of floatToIntBits, in the same order as int. bits is only used when
	 * saving.
	 */
	public float SERIALIZE(float value)
	{
		int bits = Float.floatToIntBits(value);
		if(mLoading)
		{
		
			// Rebuilds the int exactly as SERIALIZE(int) does, then reinterprets the bits; 1.0f
			// round-trips as 3F 80 00 00.
			value = Float.intBitsToFloat((mStorageBuff[mSaveByteCount++] << 24) & 0xFF000000
					| (mStorageBuff[mSaveByteCount++] << 16) & 0x00FF0000			
					| (mStorageBuff[mSaveByteCount++] << 8)  & 0x0000FF00 
					| (mStorageBuff[mSaveByteCount++])  & 0x000000FF);	
		}
		else
		{
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 24) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 16) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 8) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)(bits & 0xFF);			
		}
		return value;
	}

	public double SERIALIZE(double value)
	{
		// Stores the 8 bytes of the IEEE bit pattern big-endian, as SERIALIZE(long) does, so
		// loading restores the exact double.
		long bits = Double.doubleToLongBits(value);
		if(mLoading)
		{
			value = Double.longBitsToDouble((((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 56)
				| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 48)
				| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 40)
				| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 32)
				| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 24)
				| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 16)
				| (((long) mStorageBuff[mSaveByteCount++] & 0xFFL) << 8)
				| ((long) mStorageBuff[mSaveByteCount++] & 0xFFL));	
		}
		else
		{
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 56) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 48) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 40) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 32) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 24) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 16) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)((bits >> 8) & 0xFF);
			mStorageBuff[mSaveByteCount++] = (byte)(bits & 0xFF);			
		}
		return value;
	}
	
	public boolean SERIALIZE(boolean value)
	{
		if(mLoading)
		{
			// One byte per boolean; only 1 reads back as true, and any other byte reads back as
			// false.
			if(mStorageBuff[mSaveByteCount++] == 1)
				return true;
			else 
				return false;
		}
		else
		{
			if(value)
			{
				mStorageBuff[mSaveByteCount++] = 1;
			}
			else	
			{
				mStorageBuff[mSaveByteCount++] = 0;
				value = false;
			}
		}

		return value;
	}






}
