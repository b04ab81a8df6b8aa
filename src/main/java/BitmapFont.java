/*
 * Draws strings from a bitmap font strip. For each character the Graphics is clipped to one
 * glyph-sized cell, and the whole strip is drawn shifted so the wanted glyph falls inside that
 * cell. The constructor must run first, as it loads the strip and sets the static glyph size from
 * CannonCanvas.screenType.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
	private int gapX, gapY;
	/**
	 * Shared by all instances, so the last constructor call decides them; drawText uses them as
	 * the clip size and the step between characters.
	 */
	public static int  glyphWidth, glyphHeight;
	private int baseOffset = 0;
	static Image fontImage;
	
  public BitmapFont()
  {
  	try
  	{
  		if (CannonCanvas.screenType == CannonCanvas.screenSmall)
	    {
	      fontImage =
	        Image.createImage(CannonCanvas.assetPrefix + "/myfont.png");

	    	glyphWidth = 4;
	   		glyphHeight = 5;
		  }
		  
		  else if ((CannonCanvas.screenType == CannonCanvas.screenMedium) || (CannonCanvas.screenType == CannonCanvas.screenLarge) || (CannonCanvas.screenType == CannonCanvas.screenTall))
		  {
		  	fontImage =
		  		Image.createImage(CannonCanvas.assetPrefix + "/myfont.png");

			  glyphWidth = 6;
			  glyphHeight = 7;
				
		  }
  	
  	}  		
  		
  	catch (IOException ie)
  	{
  		
  	}
  	
  }
  
  public void drawText(Graphics g, String text, int x, int y, int digits)
  {
  	try
  	{
  	int offset, glyph, charInText;
  	offset = x;
  	

  	if ((digits > 0) && (text.length() < digits))
  	{
  		glyph = text.length();
  	
  		// pad with leading zeros up to the requested number of digits
  		while (text.length() < digits)
  		{
  			text = "0" + text;
  		}
  	}
  	
  	byte []topOfScreenText = new byte[text.length()];
  	byte []textBytes = text.getBytes();
  	int clipX = g.getClipX(), clipY = g.getClipY(), clipWidth = g.getClipWidth(), clipHeight = g.getClipHeight();

  	// the clip window moves one glyph per character; the font strip is shifted so the wanted glyph falls inside it
  	for (int i = 0; i < textBytes.length; i++)
  	{
  		g.setClip(x, y, glyphWidth, glyphHeight);
  		
  		// Digits and ':' are top-row glyphs 0 to 10. Offset stays at the start x while x advances,
  		// so for "12" the '2' is drawn with the strip one cell left of the start, which puts glyph
  		// 2 under the clip one cell right of it.
  		if ((textBytes[i] >= 48) && (textBytes[i] <= 58))
  		{
  			charInText = i - textBytes[i];
  			g.drawImage(fontImage, offset + ((charInText+48) * glyphWidth), y, Graphics.TOP | Graphics.LEFT);
  		}
  		
  		else
  		{
  			// A to H follow on the same row as glyphs 11 to 18 (byte minus 54).
  			if ((textBytes[i] >= 65) && ( textBytes[i] <= 72))
  			{
  				charInText = i - textBytes[i];
  				g.drawImage(fontImage, offset + ((charInText+54) * glyphWidth), y, Graphics.TOP | Graphics.LEFT);
  			}
  			
  			else if ((textBytes[i] >= 73) && (textBytes[i] <= 90))
  			{
  				charInText = i - textBytes[i];
  				g.drawImage(fontImage, offset + ((charInText+73) * glyphWidth), y - glyphHeight, Graphics.TOP | Graphics.LEFT);
  			}
  			
  		}
  		
  		// Bytes no branch draws, such as spaces or lower case, still take up a blank cell.
  		x += glyphWidth;
  	}
  	g.setClip(clipX, clipY, clipWidth, clipHeight);
  	}
  	
  	catch (Exception e)
  	{
  		return;
  	}
  	
  }



}
