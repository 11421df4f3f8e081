import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Row-major grid: tile (col, row) is stored at row * mNumAcross + col.
 */
public class TiledImage
{
	Image[] mTiles;
	
	int mWidth;
	int mHeight;
	
	int mNumAcross;
	int mNumDown;
	
	TiledImage( Image fromImage, int numAcross, int numDown )
	{
		mTiles = new Image[numAcross*numDown];
		
		mWidth = fromImage.getWidth();
		mHeight = fromImage.getHeight();
		
		mNumAcross = numAcross;
		mNumDown = numDown;
		
		// Integer division drops leftover pixels. Example: 100 pixels across 3 gives 33-pixel
		// tiles, and the last column is never copied.
		int tileWidth = fromImage.getWidth()/numAcross;
		int tileHeight = fromImage.getHeight()/numDown;
		
		int cursorX;
		int cursorY;
		
		cursorX = 0;
		cursorY = 0;
		
		for( int i = 0; i < numDown; i++ )
		{
			cursorX = 0;
			for( int j = 0; j < numAcross; j++ )
			{
				//Returns: a new immutable image with the specified region
				mTiles[i*numAcross+j] = Image.createImage( fromImage, cursorX, cursorY, tileWidth, tileHeight, 0);
				
				cursorX += tileWidth;
			}
			cursorY += tileHeight;
		}
		
	}

	/**
	 * All tiles start null and are filled through insert.
	 */
	public TiledImage( int Width, int Height, int numAcross, int numDown )
	{
		mTiles = new Image[numAcross*numDown];
		
		mWidth = Width;
		mHeight = Height;
		
		mNumAcross = numAcross;
		mNumDown = numDown;
	}
	
	/**
	 * offsetX and offsetY are the grid's top-left offset, not sizes. Tile steps come from the
	 * stored size divided by the grid count.
	 */
	public void drawTiles(MapGraphics graphics, int offsetX, int offsetY)
	{
		int cursorX;
		int cursorY;
		
		cursorX = 0 + offsetX;
		cursorY = 0 + offsetY;
		
		int tileWidth = mWidth/mNumAcross;
		int tileHeight = mHeight/mNumDown;
		
		for( int i = 0; i < mNumDown; i++ )
		{
			cursorX = 0 + offsetX;
			for( int j = 0; j < mNumAcross; j++ )
			{
				//draw this image at the cursor's vec
				graphics.drawImage(mTiles[i*mNumAcross+j], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
				
				cursorX += tileWidth;
			}
			cursorY += tileHeight;
		}
	}
	
	/**
	 * Same layout as the MapGraphics overload.
	 */
	public void drawTiles(Graphics graphics, int offsetX, int offsetY)
	{
		int cursorX;
		int cursorY;
		
		cursorX = 0 + offsetX;
		cursorY = 0 + offsetY;
		
		int tileWidth = mWidth/mNumAcross;
		int tileHeight = mHeight/mNumDown;
		
		for( int i = 0; i < mNumDown; i++ )
		{
			cursorX = 0 + offsetX;
			for( int j = 0; j < mNumAcross; j++ )
			{
				//draw this image at the cursor's vec
				graphics.drawImage(mTiles[i*mNumAcross+j], cursorX, cursorY, Graphics.TOP|Graphics.LEFT);
				
				cursorX += tileWidth;
			}
			cursorY += tileHeight;
		}		
	}
	
	public int getHeight()
	{
		return mHeight;
	}
	
	public int getWidth()
	{
		return mWidth;
	}
	
	/**
	 * col must be below mNumAcross and row below mNumDown. On an IOException the tile keeps its
	 * previous image.
	 */
	public void insert( String ImageFileName, int col, int row )
	{
		//insert this file's image into the table
		try{
			mTiles[row*mNumAcross+col] = Image.createImage(ImageFileName);
		}catch(IOException e){e.printStackTrace();}
	}
	
}
