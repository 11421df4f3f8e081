/*
 * Sorts a Vector of QuickSorter.Comparable elements in place, ascending by compareTo. sort first
 * runs a median-of-three quicksort that leaves ranges of 16 or fewer elements unsorted. One
 * insertion-sort pass then finishes the job cheaply, because each element already lies inside its
 * own small range.
 */
import java.util.Vector;

public class QuickSorter {
    public static void sort(Vector v)  {
        // An empty Vector gives high = -1, so quickSort returns at once and the insertion pass
        // does nothing.
        quickSort(v, 0, v.size() - 1);
        insertionSort(v);
    }

    static void swap(Vector v, int i, int j) {
        Comparable temp = (Comparable) v.elementAt(i);
        v.setElementAt(v.elementAt(j), i);
        v.setElementAt(temp, j);
    }
    
    static void quickSort(Vector v, int low, int high)  {
        // A range where high - low is under 16 holds at most 16 elements and is left for
        // insertionSort.
        if(high - low < 16) {
            return;
        }
        int middle = (high + low) / 2;
        int pivot;
        int rightmost;
        // Median of three: pivot ends on whichever of v[low], v[middle] and v[high] lies between
        // the other two, and is then swapped to low.
        if (((Comparable)v.elementAt(low)).compareTo(v.elementAt(high)) < 0) {
            pivot = low;
            rightmost = high;
        }
        else {
            pivot = high;
            rightmost = low;
        }
        if (((Comparable)v.elementAt(pivot)).compareTo(v.elementAt(middle)) < 0) {
            if (((Comparable)v.elementAt(middle)).compareTo(v.elementAt(rightmost)) < 0)
                pivot = middle;
            else 
                pivot = rightmost;
        }
        swap(v, low, pivot);
        int left = low + 1;  
        int right = high - 1; 
        while (true) {
            while (((Comparable)v.elementAt(low)).compareTo(v.elementAt(left)) < 0)  {
                left++;
            }
            while (((Comparable)v.elementAt(low)).compareTo(v.elementAt(right)) > 0)  {
                right--;
            }
            if (left >= right) {
                break;
            }
            swap(v, left, right);
            left++; 
            right--;
        }
        // Puts the pivot into its final slot at right; the smaller side is then sorted first.
        swap(v, low, right); 
        if (right - low < high - left) {
            quickSort(v, low, right - 1);
            quickSort(v, left, high);
        }
        else {
            quickSort(v, left, high);
            quickSort(v, low, right - 1);
        }
    }

    static void insertionSort(Vector v) {
        for (int i = 1; i < v.size(); i++) {
            Comparable temp = (Comparable)v.elementAt(i);
            int j = i;
            // Shifts only strictly larger elements one place right, so equal elements keep their
            // order and the pass is stable.
            while (j > 0 && ((Comparable)v.elementAt(j - 1)).compareTo(temp) > 0) {
                v.setElementAt(v.elementAt(j - 1), j);
                j--;
            }
            v.setElementAt(temp, j);
        }
    }
    
    
    /**
     * Elements that do not implement this interface make the casts throw ClassCastException.
     */
    public static interface Comparable {
        
        public int compareTo(Object o);
        
    }
}
