/**
 * Holds the sprite that each Entity built from it animates.
 */
public class EntityClass {
   
   Sprite mSprite = null;
   
   public EntityClass() {

      
   }
}
