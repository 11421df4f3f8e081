/**
 * The backing array always has exactly size() slots; null means empty.
 */
public class VectorLite {
    private Object[] mArray = null;

    /**
	 * Constructs an empty Vector with no internal data array.
	 *
	 */
	VectorLite() {		
	}
	
	/**
	 * Adds the specified component to the end of this Vector, increasing its size by one.
	 * 
	 * @param obj The Object to add to the end of the array.
	 * 
	 * @return void None
	 */
	public void addElement(Object obj) {
		// Each add copies the whole array into one a slot longer, so n adds copy about n²/2
		// elements.
		int size, newSize;
		
		size = mArray == null ? 0 : mArray.length;
		newSize = size + 1;
		Object[] oldArray = mArray;
		mArray = new Object[newSize];
		if (oldArray != null) {
			System.arraycopy(oldArray, 0,mArray, 0, oldArray.length);			
		}
		mArray[size] = obj;
		oldArray=null;
		// Collects right away so the old array does not stay around.
		System.gc();
	}
	
	/**
	 * Returns the component at the specified index.
	 * 
	 * @param index An index into this Vector.
	 * 
	 * @return Object element, or null if the index is out of range.
	 */
	public Object elementAt(int index) {
		
		int size = mArray == null ? 0 : mArray.length;
		
		if (index < 0 || index >= size)
			return null;
		
		return mArray[index];
	}
	
	/**
	 * Searches for the first occurrence of the given argument, testing for identity using ==.
	 * 
	 *  @param elem  An Object.
	 *  
	 *  @return index  The index of the first occurrence of the argument in this Vector, or -1 if the item
	 *  is not found.
	 */
	public int indexOf(Object elem) {
		int index = -1;
		int size = 0, i = 0;
		
		size = mArray == null ? 0 : mArray.length;
		
		for (i = 0; i < size; i++) {
			if (elem == mArray[i]) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Tests if this Vector has no components.
	 * 
	 * @return boolean "true" if and only if this Vector has no components, that is, its size is zero; "false"
	 * otherwise. 
	 */
	public boolean isEmpty() {
		
		int size = mArray == null ? 0 : mArray.length;
		
		return size == 0;
	}
	
	/**
	 * Returns the last component of the vector. 
	 * 
	 * @return Object The last component of the vector, or null if it is empty
	 */
	public Object lastElement() {
		int size = 0;
		
		size = mArray == null ? 0 : mArray.length;
		
		if (size > 0)
			return mArray[size-1];
		
		return null;
	}
	
	/**
	 * Removes all components from this Vector and sets its size to 0.
	 * 
	 * @return void none
	 */
	public void removeAllElements() {
		
		// Afterwards the array is null, so size() is 0 and isEmpty() is true.
		int size = 0, i = 0;
		
		size = mArray == null ? 0 : mArray.length;
		
		if (mArray != null) {
			for (i = 0; i < size; i++) {
				mArray[i] = null;
				System.gc();
			}
			mArray = null;
			System.gc();
		}
	}
	
	/**
	 * Sets the component at the specified index of this Vector to be the specified object. 
	 * The previous component at that position is discarded.
	 * 
	 * @param obj The Object to be set.
	 * 
	 * @param index Index of the index to be set.
	 * 
	 * @return void Nothing
	 */
	public void setElementAt(Object obj, int index) {
		
		int size = mArray == null ? 0 : mArray.length;
		
		// Out-of-range indexes are ignored without error; this never grows the vector.
		if (index < 0 || index >= size)
			return;
		
		mArray[index] = null;
		System.gc();
		mArray[index] = obj;
	}
	
	/**
	 * Returns the number of components in this vector.
	 * 
	 * @return int An integer containing the number of components in this vector.
	 */
	public int size() {
		
		return mArray == null ? 0 : mArray.length;
	}
	
	/**
     * Does nothing; the internal array always matches the vector's size.
     * 
     * @return void Nothing 
     */
    public void trimToSize()
    {
    }	
}
