/**
 * The canvas passes its landscape pointer coordinates unchanged.
 */
public interface FieldrunnersScreen {

   public void pointerPressed( int u, int v);
   public void pointerDragged( int u, int v );
   public void pointerReleased( int u, int v);
}
