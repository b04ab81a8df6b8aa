/*
 * Shows one image, loaded by name under the shared asset prefix, centred on a cleared canvas. The
 * constructor computes the drawing offsets once and paint reuses them.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas extends Canvas 
{
	  Image splashImage;
	  int   frame;
	  int   imageX;
	  int   imageY;
	  boolean animating;
	
	  public SplashCanvas(String resourceName)
	  {
	  	try
	  	{
	  		try
	  		{
	  			splashImage = Image.createImage(CannonCanvas.assetPrefix + resourceName);
	  		}
	  		
	  		catch (Exception e)
	  		{
	  		}
	
	  		imageX = (getWidth() - splashImage.getWidth()) / 2;
	  		imageY = (getHeight() - splashImage.getHeight()) / 2;
	
	  		// Taller images are pinned to the top. Only the vertical offset is clamped.
	  		if (imageY < 0)
	  			imageY = 0;
	
	  		animating = false;
	  		frame = 0;
	  	}
	  	
	  	catch (Exception e)
	  	{
	    	return;
	  	}
	}

	public void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);	    
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(splashImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
	}
}
