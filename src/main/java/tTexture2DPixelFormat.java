/**
 * Texture pixel formats as shared instances with codes 0 to 4: automatic first, then RGBA8888,
 * RGBA4444, RGB565 and A8. The private constructor keeps these the only values, and toInt returns
 * each code.
 */
public class tTexture2DPixelFormat 
{
    public static final tTexture2DPixelFormat kTexture2DPixelFormat_Automatic = new tTexture2DPixelFormat(0);
    public static final tTexture2DPixelFormat kTexture2DPixelFormat_RGBA8888 = new tTexture2DPixelFormat(1);
    public static final tTexture2DPixelFormat kTexture2DPixelFormat_RGBA4444 = new tTexture2DPixelFormat(2);
    public static final tTexture2DPixelFormat kTexture2DPixelFormat_RGB565 = new tTexture2DPixelFormat(3);
    public static final tTexture2DPixelFormat kTexture2DPixelFormat_A8 = new tTexture2DPixelFormat(4);

    private final int val;
    private tTexture2DPixelFormat(final int anInt) { this.val = anInt; }
    public int toInt() { return val; }
}
