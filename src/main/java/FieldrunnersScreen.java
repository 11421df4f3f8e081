/**
 * Takes the pointer press, drag and release events the canvas forwards.
 */
public interface FieldrunnersScreen {

   public void pointerPressed( int x, int y);
   public void pointerDragged( int x, int y );
   public void pointerReleased( int x, int y);
}
