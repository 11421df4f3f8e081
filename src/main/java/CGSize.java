/**
 * A mutable float width and height pair, zero by default.
 */
public class CGSize
{   
    public CGSize() 
    {
        width = 0;
        height = 0;
    }
    
    public CGSize(float w, float h)
    {
        width  = w;
        height = h;
    }
    
    float width;
	float height;
}
