/**
 * Represents a positioned map object with a sprite animation, a unique ID and an ordering by
 * position. Constructors set it up from an EntityClass, compareTo ranks entities by y and then x,
 * and serializeWithBinaryFile passes its position and ID through a GameState.
 */
public class Entity implements QuickSorter.Comparable {

   AnimationController mAnimationController = null;
   EntityClass mClass;
   float mX;
   float mY;
   int mTileGridIndex;
   int mUniqueID;
   int mType;
   boolean mRenderFirst;
   /**
    * Built lazily by dummyEntity with the no-argument constructor, so it has no class, no
    * animation controller and ID 0.
    */
   static Entity sDummy = null;
   
   /**
    * Pre-incremented by generateUniqueID, so the first ID handed out is 1.
    */
   static int gUniqueID = 0;
   static int kEnemyType = 1;
   static int kTowerType = 0;
   
   
   public Entity() {

      this.mAnimationController = null;
      this.mClass = null;
      this.mTileGridIndex = -1;
      this.mRenderFirst = false;
      this.mUniqueID = 0;
   }
   
   /**
    * theClass must not be null, since its sprite is read to build the animation controller.
    */
   public Entity(EntityClass theClass) {

      this.mAnimationController = new AnimationController(theClass.mSprite);
      this.mClass = theClass;
      this.mTileGridIndex = -1;
      this.mRenderFirst = false;
      this.mUniqueID = Entity.generateUniqueID();
   }
   
   public static Entity dummyEntity() {

      if (sDummy == null) {
         sDummy = new Entity();
      }
      return sDummy;
   }
   
   public boolean updateWithElapsedTime(float dt) {

      return false;
   }
   
   public void renderWithElapsedTime(MapGraphics graphics, float dt) {

      
   }
   
   public static int generateUniqueID() {

      gUniqueID++;
      
      return gUniqueID;
   }
   
   public static int getLastUniqueID() {

      return gUniqueID;
   }
   
   public static void setLastUniqueID(int n) {

      gUniqueID = n;
   }

   // Comparable interface
   public int compareTo(Object obj) {
      // Lower y sorts first. On equal y, an mRenderFirst entity precedes one without it, and ties
      // are broken by x. Example: a at (3,5) with mRenderFirst and b at (1,5) without it gives -1,
      // so a precedes b despite its larger x.
      Entity e = (Entity)obj;
      
      if (mY > e.mY) return 1;
      else if (mY < e.mY) return -1;
      else if (mY == e.mY) {
         
         if (mRenderFirst && e.mRenderFirst) {
            if (mX > e.mX) return 1;
            else if (mX < e.mX) return -1;
            else return 0;
         }
         
         if (mRenderFirst) return -1;
         if (e.mRenderFirst) return 1;
         if (mX > e.mX) return 1;
         else if (mX < e.mX) return -1;
         
         return 0;
      }
      
      return 0;
   }

   public void serializeWithBinaryFile(GameState gameState) {

      // Each field is handed to SERIALIZE in this fixed order and overwritten with its return
      // value; mClass, mType and the animation controller are left out.
      mX = gameState.SERIALIZE(mX);
      mY = gameState.SERIALIZE(mY);
      mTileGridIndex = gameState.SERIALIZE(mTileGridIndex);
      mRenderFirst = gameState.SERIALIZE(mRenderFirst);
      mUniqueID = gameState.SERIALIZE(mUniqueID);
   }
}
