/*
 * Shows the help menu as a list of titles drawn on a canvas, moved through with UP and DOWN, and
 * opens the chosen page. Three pages are shown as text in one shared Form whose OK command goes to
 * the midlet. The key guide is first flagged with viewingText, and paint then either sends it to
 * that Form on medium screens or draws it as a centred image. While the key guide is shown on the
 * canvas, keyPressed feeds keys to a sequence counter that can switch on CannonCanvas.debugMode.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;

public class HelpMenuCanvas extends Canvas implements CommandListener 
{
  public final static int LEFT_SOFT_KEY = -7;
  public final static int RIGHT_SOFT_KEY = -6;  

  private String[] menuItems;
	private static final int KEY_GUIDE_INDEX = 3;

  static private String aboutText;
  static private String objectiveText;
  static private String scoringText;
  static private String keyGuideText;


  int screenHeight, screenWidth;
  int selectedIndex, currentPage;
  CannonBlocks midlet;

  BitmapFont fontRenderer;

  Font menuFont;
  
  Form textForm;
  StringItem textItem;
  Command okCommand;
  /**
   * True while the key guide is selected; paint, keyPressed and the back command all branch on it.
   */
  boolean viewingText;
  boolean finished;

  /**
   * Position in the hidden key sequence. It starts at 0 as a field default, and a wrong key sets
   * it to -1, where only 9 restarts the sequence.
   */
  int keySequenceStep;

	public HelpMenuCanvas(CannonBlocks midletRef)
	{
		//copy help texts and menu page names

	  aboutText = GameText.aboutText;
	  objectiveText = GameText.instructionsText;
	  scoringText = GameText.scoringHelpText;
	  keyGuideText = GameText.keyGuideText;
		
		// A copy of GameText.menuTitles; its length sets how many rows are drawn and where UP and
		// DOWN wrap.
		menuItems = new String[GameText.menuTitles.length];

    for (int i = 0; i < GameText.menuTitles.length; i++)
    {
      menuItems[i] = GameText.menuTitles[i];
    }
        	
		midlet = midletRef;
    currentPage = 0;
    viewingText = false;

    //ok command for the text form
		okCommand = new Command(GameText.okLabel, Command.BACK, 1);

    //create menufont
        if (CannonCanvas.screenType == CannonCanvas.screenLarge)
        {
        	// menuFont sets the row height and the text centring in drawMenuItem, and its size
        	// follows the screen class.
        	menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        }
        
        else if (CannonCanvas.screenType == CannonCanvas.screenMedium || CannonCanvas.screenType == CannonCanvas.screenTall)
        {
    	    menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        
            
        else if (CannonCanvas.screenType == CannonCanvas.screenSmall)
        {
        	menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
       
        //create form and stringitem to show HELP text
        textItem = new StringItem("", "");
        textForm = new Form("");

        
        textForm.addCommand(okCommand);
        textForm.append(textItem);
        // OK on the text form goes to the midlet, not to this canvas, so leaving a text page is
        // handled there.
        textForm.setCommandListener(midlet);
              
        // create select command
        Command selectCommand = new Command(GameText.selectLabel, Command.SCREEN, 0);
        Command backCommand = new Command (GameText.backLabel, Command.BACK, 1);        

        addCommand(selectCommand);
        addCommand(backCommand);
        
        setCommandListener(this);

    }

    public void commandAction(Command c, Displayable d)
    {
        String label = c.getLabel();

        // Labels are compared by reference, which matches the commands built in the constructor
        // because they hold the GameText strings themselves.
        if (label == GameText.selectLabel)
        {
        	//the key guide is shown on this canvas,
            //otherwise a HELP text page will be shown
            switch (selectedIndex)
            {
            	case GameText.OBJECTIVE_INDEX: //objective:
          		{
          			System.gc();
          			// Each text page reuses the one StringItem and Form, retitled with the
          			// matching menu title.
          			textItem.setText(objectiveText);
          			textForm.setTitle(GameText.menuTitles[0]);
          			midlet.display.setCurrent(textForm);
          			break;
            	}

            	case GameText.ABOUT_INDEX: //show about text
            	{
            		System.gc();
            		textItem.setText(aboutText);
            		textForm.setTitle(GameText.menuTitles[1]);
            		midlet.display.setCurrent(textForm);				
            		break;
            	}
  
            	case GameText.SCORING_INDEX:
            	{
            		System.gc();
            		textItem.setText(scoringText);
            		textForm.setTitle(GameText.menuTitles[2]);
            		midlet.display.setCurrent(textForm);				    
            		break;
            	}   
  
            
            	case KEY_GUIDE_INDEX:
            	{
              	// The key guide is not shown here; paint decides how to show it.
              	viewingText = true;
                repaint();
                break;
            	}
  

            	default:
            	{
            		break;
            	}
            }
  
        }

  else if (label == GameText.backLabel)
  {
    // Back first closes a key guide drawn on this canvas, and only a second press returns to the
    // main menu.
    if (viewingText)
    {
      viewingText = false;
      this.repaint();
    }
    
    else
    {
      midlet.display.setCurrent(midlet.menuCanvas);
    }
  
   }

}
        

         
    public void paint(Graphics g)
    {
    	g.setColor(0xFFFFFF);
      // Sizes are re-read on each paint, and drawMenuItem uses screenWidth for its row bars.
      screenHeight = getHeight();
      screenWidth = getWidth();

    	g.fillRect(0, 0, screenWidth, screenHeight);
      g.setColor(0x000000);

    	//show help menu
      if (!finished)
    	{
    		if ( !viewingText)
    		{
    			for (int i = 0 ; i < (menuItems.length); i++)
    			{
    				drawMenuItem(g, i);
    			}
    		}
      
        else
        {
          // Medium screens get the key guide as text instead, and viewingText is cleared first so
          // this redirect happens once per selection.
          if (CannonCanvas.screenType == CannonCanvas.screenMedium)
          {
	    			viewingText = false;
	        	System.gc();
	        	textItem.setText(GameText.keyGuideText);
	        	textForm.setTitle(GameText.menuTitles[3]);
	        	midlet.display.setCurrent(textForm);
          }
          
          else 
          {
            try
            {
              // The image is loaded on every paint and centred; if loading fails, the screen stays
              // blank white.
              Image keyGuideImage = Image.createImage(CannonCanvas.assetPrefix + "/keyguide.png");
              g.drawImage(keyGuideImage, (screenWidth - keyGuideImage.getWidth()) / 2, (screenHeight - keyGuideImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
            }
          
            catch (Exception e)
            {
              return;
            }
          }
        }
      }
   }


   public void drawMenuItem(Graphics g, int index)
   {
   	if (index == selectedIndex)
    {
    	g.setColor(0x8080FF);	    
    }
    
     else
     {
     	g.setColor(0xFFFFFF);
     }
   
     // Row index+1 leaves the top row empty, e.g. with a 16-pixel font, item 2 fills y 32 to 47.
     // The selected row is a blue bar with white text, and the others are the reverse.
     g.fillRect(0, (index+1) * menuFont.getHeight(), screenWidth, menuFont.getHeight());
     
     if (index == selectedIndex)
    {
    	g.setColor(0xFFFFFF);
    }
    
    else
    {
    	g.setColor(0x8080FF);
    }

   	// Centring uses menuFont's width, while drawing uses the Graphics' current font.
   	g.drawString(menuItems[index], (getWidth() - menuFont.stringWidth(menuItems[index])) / 2, (index+1) * menuFont.getHeight(), Graphics.TOP | Graphics.LEFT);
  }

   public void keyPressed(int keyCode)
   {
   	// while the key guide is shown, a hidden key sequence sets CannonCanvas.debugMode
   	if (viewingText)
    {
      // From a fresh start the keys 4, 7, 6, 8, 7 reach the last step, but after any wrong key the
      // sequence must begin with 9. The last 7 sets debugMode without advancing, so further 7s
      // keep it set and a wrong key resets.
      switch (keySequenceStep)
      {
        case -1:
        {
          if (keyCode == Canvas.KEY_NUM9)
          {
            keySequenceStep++;
          }
          
          break;
        }
      
        case 0:
        {
          if (keyCode == Canvas.KEY_NUM4)
          {
            keySequenceStep++;
          }
        
          else
          {
            keySequenceStep = -1;
          }
        
          break;
        }
      
        case 1:
        {
          if (keyCode == Canvas.KEY_NUM7)
          {
            keySequenceStep++;
          }
        
          else
          {
            keySequenceStep = -1;
          }
        
          break;
        }
      
        case 2:
        {
          if (keyCode == Canvas.KEY_NUM6)
          {
            keySequenceStep++;
          }
        
          else
          {
            keySequenceStep = -1;
          }
        
          break;
        }
      
        case 3:
        {
          if (keyCode == Canvas.KEY_NUM8)
          {
            keySequenceStep++;
          }
        
          else
          {
            keySequenceStep = -1;
          }
        
          break;
        }
      
        case 4:
        {
          if (keyCode == Canvas.KEY_NUM7)
          {
            CannonCanvas.debugMode = true;
            this.repaint();
          }
        
          else
          {
            keySequenceStep = -1;
          }
        
          break;
       }
      
        default:
        {
        }
      }
    
      // While the key guide is shown, keys never move the selection.
      return;
    }
  
    switch (getGameAction(keyCode))
    {
      // UP from the first item wraps to the last, so with four items, 0 becomes 3.
      case UP:
      {
        selectedIndex--;
          
        if (selectedIndex < 0)
        {
          selectedIndex = menuItems.length - 1;            
        }

        repaint();
        break;
     }

     case DOWN:
     {
       // DOWN past the last item wraps back to 0.
       selectedIndex++;
          
       if (selectedIndex == menuItems.length)
       {
         selectedIndex = 0;            
       }

        repaint();
        break;            
      }

      default:
      {
        break;
      }
    }
  }
}
