/*
 * Finds a four-way path across a tile grid from a start tile to whichever of several goal tiles is
 * reached first. It runs a best-first search where each step costs one and the estimate is the
 * squared distance to the nearest goal. initWithTilesAcross must run first: it builds one reusable
 * node per tile, indexed row-major, plus a sorted open queue and a closed array sized to the grid.
 * findPathFromTilePos expands nodes taken from the queue and treats a tile as blocked when its
 * entity slot is non-null, unless mobs are ignored. It writes the resulting positions into the
 * caller's Vector, then resets every node for the next search.
 */
import java.util.Vector;

//class used to sort and manage so we need to spend less time searching for the target

public class PathFinder
{
    PriorityQueue mOpenList;
    /**
     * Holds nodes in the order they were expanded; when no path is found, these positions become
     * the result.
     */
    PathFinderNode[] mClosedList;
    /**
     * Indexed by getUniqueIDforTilePos; the same node objects are reused by every search, and
     * resetNodeArray clears their per-search state.
     */
    PathFinderNode[] mPathFinderNodeArray;


    int mNumClosedNodes;
    int mTilesAcross;
    int mTilesDown;

    /**
     * These arrays are allocated only here, so the grid size stays fixed until this is called
     * again.
     */
    public void initWithTilesAcross(int tilesAcross, int tilesDown)
    {
        mTilesAcross = tilesAcross;
        mTilesDown = tilesDown;
        //create the pathfinder node array
        mPathFinderNodeArray = new PathFinderNode[mTilesAcross * mTilesDown];

        //setup all the nodes
        for (int row = 0; row < mTilesDown; ++row)
        {
            for (int col = 0; col < mTilesAcross; ++col)
            {
                int index = getUniqueIDforTilePos(col, row);

                PathFinderNode node = new PathFinderNode();
                mPathFinderNodeArray[index] = node;
                node.mTilePosX = col;
                node.mTilePosY = row;
                node.mUniqueID = index;
                node.mConnectionNode = null;
                node.mGoalCost = 0;
                node.mFitnessCost = 0;
                // Ignored marks a tile the current search has not touched yet.
                node.mCategory = kFinderNodeCategoryIgnored;
                


            }
        }

        //creat the list
        mOpenList = new PriorityQueue(mTilesAcross * mTilesDown);

        //crate a closed list
        mClosedList = new PathFinderNode[mTilesAcross * mTilesDown];
        mNumClosedNodes = 0;

    }

    /**
     * Picks the goal with the smallest Manhattan distance, keeping the earlier goal on ties; with
     * an empty goal Vector the freshly constructed Point is returned unchanged. Example: from
     * (1,1), goals (4,1) at distance 3 and (1,3) at distance 2 give (1,3).
     */
    public Point findClosestGoalTilePosFromTilePos(int sx, int sy, Map map, Vector goalNodeArray)
    {
        Point returnPos = new Point();
        int smallest = Integer.MAX_VALUE;
        for (int i = 0; i < goalNodeArray.size(); ++i) {
            // Goal entries are Integer tile indices, which the map turns into tile coordinates.
            int goalTileIndex = ((Integer) goalNodeArray.elementAt(i)).intValue();
            Point pos = map.getTilePosFromTileGridIndex(goalTileIndex);
            int dist = java.lang.Math.abs(pos.x - sx) + java.lang.Math.abs(pos.y - sy);
            if (dist < smallest) {
                smallest = dist;
                returnPos.x = pos.x;
                returnPos.y = pos.y;
            }
        }
        return returnPos;
    }

    public boolean findPathFromTilePos(int startX, int startY, Entity[] entitys, Vector returnArray, Map map, boolean ignoreMobs,  Vector goalNodeArray)
    {
        //setup early outs
        boolean pathWasFound = false;

        //setup the local vars
        PathFinderNode node;
        PathFinderNode childNode;
        int startIndex = getUniqueIDforTilePos(startX, startY);
        Point targetPos = findClosestGoalTilePosFromTilePos(startX, startY, map, goalNodeArray);
        int unique_id;

        //setup the starting node
        node = mPathFinderNodeArray[startIndex];
        // The start node enters the queue with goal and fitness costs of zero, so it is the first
        // node removed.
        node.mCategory = kFinderNodeCategoryOpen;
        int startFitnessCost = (targetPos.x - startX) * (targetPos.x - startX) + (targetPos.y - startY) * (targetPos.y - startY);
        mOpenList.insert(node);
        // mClosedList is reused between searches, so only its count needs resetting here.
        mNumClosedNodes = 0;

        while( mOpenList.size() > 0)
        {
            //get the node on top of the list
            node = mOpenList.remove();

            // The goal test happens when a node is removed, not when it is queued; if the start is
            // itself a goal, the loop ends on its first pass and the path is just the start tile.
            for (int i = 0; i < goalNodeArray.size(); ++i) {
                int goalTileIndex = ((Integer) goalNodeArray.elementAt(i)).intValue();
                if (node.mUniqueID == goalTileIndex) {
                    pathWasFound = true;
                    break;
                }
            }

            //if is the goal node, quit
            if (pathWasFound)
            {
                break;
            }

            // Neighbours are tried right, left, up, down; an edge tile skips the missing side, so
            // indices never wrap onto the next row. Example: with 10 across, (9,0) has index 9,
            // and x+1 would give index 10, which is (0,1).
            for (int i = 0; i < 4; ++i) {
                //only the four straight neighbours, no diagonal movements
                int x = node.mTilePosX;
                int y = node.mTilePosY;

                switch (i) {
                    case 0:
                        if(x + 1 == mTilesAcross){
                            continue;
                        }
                        unique_id = getUniqueIDforTilePos(x + 1, y);
                        break;
                    case 1:
                        if(x == 0 ){
                            continue;
                        }
                        unique_id = getUniqueIDforTilePos(x - 1, y);
                        break;
                    case 2:
                        if(y == 0 ){
                            continue;
                        }
                        unique_id = getUniqueIDforTilePos(x, y - 1);
                        break;
                    case 3:
                        if(y + 1 == mTilesDown ){
                            continue;
                        }
                        unique_id = getUniqueIDforTilePos(x, y + 1);
                        break;
                    default:
                        unique_id = -1;
                        break;
                }

                boolean canAdd = false;


                // With ignoreMobs every in-grid neighbour is passable; otherwise the entitys array
                // is read by tile index, where null means free.
                if (ignoreMobs == true) {
                    canAdd = true;
                } else {
                    if ((unique_id >= 0) && (unique_id < mTilesAcross * mTilesDown)) {
                        if (entitys[unique_id] == null)
                            canAdd = true;
                        else
                            canAdd = false;
                    }
                }


                if (canAdd)
                {
                    childNode = mPathFinderNodeArray[unique_id];
                    // Each straight step costs one, so mGoalCost counts the steps taken from the
                    // start.
                    int costFromStart = node.mGoalCost + 1;
                    boolean updateChildNode = false;

                    //check if the child node is on the closed list
                    if (childNode.mCategory == kFinderNodeCategoryClosed)
                    {
                        //only reopen it if the new cost from the start is lower
                        if (childNode.mGoalCost > costFromStart)
                        {
                            updateChildNode = true;
                        }
                    }
                    else if (childNode.mCategory == kFinderNodeCategoryOpen)
                    {
                        //only update it if the new cost from the start is lower
                        if (childNode.mGoalCost > costFromStart)
                        {
                            updateChildNode = true;
                        }
                    }
                    else
                    {
                        //not visited yet
                        updateChildNode = true;
                    }

                    if (updateChildNode == true)
                    {

                        // The estimate is measured to the goal nearest the child by Manhattan
                        // distance, then squared. Example: child (2,3), goal (5,7): 9+16=25; with
                        // 4 steps from the start, the total is 29.
                        Point pos = findClosestGoalTilePosFromTilePos(childNode.mTilePosX, childNode.mTilePosY, map, goalNodeArray);
                        //update parent
                        int fitnessCost = (pos.x - childNode.mTilePosX) * (pos.x - childNode.mTilePosX) + (pos.y - childNode.mTilePosY) * (pos.y - childNode.mTilePosY);

                        childNode.mConnectionNode = node;
                        childNode.mGoalCost = costFromStart;
                        int totalCost = costFromStart + fitnessCost;
                        // New or closed nodes are inserted with their new total; nodes already
                        // open keep their queue slot, and only their stored total changes.
                        if (childNode.mCategory != kFinderNodeCategoryOpen)
                        {
                            childNode.mFitnessCost = totalCost;
                            childNode.mCategory = kFinderNodeCategoryOpen;
                            mOpenList.insert(childNode);
                        }
                        else
                        {
                            //update the node

                            if (childNode.mFitnessCost != totalCost)
                            {
                                childNode.mFitnessCost = totalCost;
                            }
                        }
                    }


                }
            }

            // A node is closed only after its neighbours are handled; the goal node is never
            // closed because the loop breaks first.
            node.mCategory = kFinderNodeCategoryClosed;
            mClosedList[mNumClosedNodes] = node;
            ++mNumClosedNodes;
        }

        // Only resets the item count; the array slots are overwritten by later inserts.
        mOpenList.removeAll();


        //check if a path was found
        if (pathWasFound)
        {
            //build the node array from the last to the first
            while (true)
            {
                Point tilePos = new Point();
                tilePos.x = node.mTilePosX;
                tilePos.y = node.mTilePosY;
                returnArray.addElement(tilePos);
                if ((node.mUniqueID == startIndex) || (node.mConnectionNode == null))
                {
                    break;
                }
                node = node.mConnectionNode;
            }
        }
        else
        {
            // Without a path, every expanded tile is returned in expansion order.
            for (int i=0; i<mNumClosedNodes; i++) {
                Point tilePos = new Point();
               	tilePos.x = mClosedList[i].mTilePosX;
               	tilePos.y = mClosedList[i].mTilePosY;
               	returnArray.addElement(tilePos);
            }
        }


        //reset the array
        resetNodeArray();
        return pathWasFound;
    }




    public int getUniqueIDforPathFinderNode(PathFinderNode finderNode)
    {
        return mTilesAcross * finderNode.mTilePosY + finderNode.mTilePosX;
    }

    public int getUniqueIDforTilePos(int x, int y)
    {
        // Row-major index with no range check. Example: with 10 tiles across, (3,2) gives 23.
        return mTilesAcross * y  + x;
    }

    public void resetNodeArray()
    {
        for (int row = 0; row < mTilesDown; ++row)
        {
            for (int col = 0; col < mTilesAcross; ++col)
            {
                int index = getUniqueIDforTilePos(col, row);

                PathFinderNode node = mPathFinderNodeArray[index];
                node.mConnectionNode = null;
                node.mGoalCost = 0;
                node.mFitnessCost = 0;
                node.mCategory = kFinderNodeCategoryIgnored;
                

            }
        }
    }



    /**
     * Category values checked by the search: Ignored means untouched, Open means queued, Closed
     * means expanded.
     */
    public static final int kFinderNodeCategoryIgnored	 = 2;
    public static final int kFinderNodeCategoryOpen	 = 0;
    public static final int kFinderNodeCategoryClosed	 = 1;

    /**
     * One per tile: mGoalCost is the step count from the start, mFitnessCost is steps plus
     * estimate and drives the queue order, and mConnectionNode is the parent used to rebuild the
     * path.
     */
    public class PathFinderNode implements QuickSorter.Comparable
    {
        int mUniqueID;
        int mCategory;
        int mTilePosX;
        int mTilePosY;
        float mFitnessCost;
        int mGoalCost;
        PathFinderNode mConnectionNode;

        /**
         * Never returns 0; equal costs return 1, which insert treats as "shift the existing entry
         * up", so ties keep insertion order.
         */
        public int compareTo(Object a)
        {
            if (mFitnessCost < ((PathFinderNode)a).mFitnessCost)
            {

                return -1;
            }
            else
            {
                return 1;
            }
        }
    }

    /**
     * The array is kept in descending cost order with the cheapest node at the highest index, so
     * remove is a single step and insert shifts entries. Capacity is one slot per tile.
     */
    private class PriorityQueue
    {
        private int maxSize;
        private PathFinderNode[] queArray;
        private int nItems;

        public PriorityQueue(int s)
        {
            maxSize = s;
            queArray = new PathFinderNode[maxSize];
            nItems = 0;
        }

        /**
         * Shifts up every entry whose cost is less than or equal to the item's, then places the
         * item below them. Example: [10,5,3] plus 4 gives [10,5,4,3].
         */
        public void insert(PathFinderNode item)
        {
            int j;
            if (nItems == 0)
            {
                queArray[nItems++] = item;
            }
            else
            {
                for (j = nItems - 1; j >= 0; j--)
                {
                    if (item.compareTo(queArray[j]) > 0)
                    {
                        queArray[j + 1] = queArray[j];
                    }
                    else
                    {
                        break;
                    }
                }
                queArray[j + 1] = item;
                nItems++;
            }
        }

        public PathFinderNode remove()
        {
            // Requires nItems > 0; callers check size first.
            return queArray[--nItems];
        }

        public int size()
        {
            return nItems;
        }

        public void removeAll(){
            nItems =0;
        }
    }

}
