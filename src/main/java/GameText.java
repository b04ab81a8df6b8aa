/**
 * Holds every user-visible string of the game as static fields, so any class can read labels,
 * messages and help text without holding an instance. Apart from the final constants, every field
 * stays null until a GameText is constructed, because the constructor is the only place that fills
 * them. Build one before any screen reads a label. Constructing it again just reassigns the same
 * values. The four help-page titles live in menuTitles, and the index constants map each page to
 * its slot there.
 */
public class GameText
{
    //ordinary buttons labels
    public static String okLabel;
    public static String newGameLabel;
    public static String exitGameLabel;
    public static String resumeGameLabel;
    public static String doneLabel;
    public static String giveUpLabel;
    public static String highScoresLabel;
    public static String helpLabel;
    public static String settingsLabel;
    public static String backLabel;
    public static String selectLabel;
    public static String mainMenuLabel;
    public static String yesLabel;
    public static String noLabel;
    public static String fastAnimationLabel;
    public static String professionalLabel;
    public static String soundsOnLabel;
    public static String vibratorOnLabel;
    public static String warningTitle;
    public static String exitWarning;
    public static String loadLabel;
    public static String saveLabel;
    public static String screenSaverLabel;
    public static String errorTitle;
    public static String saveErrorMessage;
    public static String gameSavedMessage;
    public static String gameSavedNotice;
    public static String saveErrorNotice;
    public static String noSavedGameMessage;
    public static String loadErrorMessage;
    public static String scoringLabel;
    public static String objectiveLabel;
    public static String aboutLabel;
    public static String keyguideLabel;
   
    public static String nameEntryPrompt;
    public static String newScoreLabel;
    public static String newHighScorePrefix;
    public static String appName;
    
    /**
     * Fixed at four slots. The constructor fills them in the order given by the *_INDEX constants
     * below, so adding a help page means growing this array and adding an index.
     */
    public static String[] menuTitles = new String[4];
    public static String instructionsText;
    public static String scoringHelpText;
    public static String keyGuideText;
     
    public static String menuNames[];
    public static String shortAboutText;
    public static String aboutText; 
    public static String bonusLabel;
    public static String levelLabel;
    public static String completedLabel;
    public static String scoreLabel;
    public static String rowsLabel;
    /**
     * This is a compile-time constant, so unlike most fields it is readable before any
     * construction. It is embedded in both about texts.
     */
    public final static String versionString = "1.4";
    public final static String zeroText = "0";
    
 
 
    /**
     * Positions into menuTitles, for example menuTitles[SCORING_INDEX] is "Scoring". Keep these in
     * step with the constructor's assignments, or a page would show another page's title.
     */
    public final static int OBJECTIVE_INDEX     = 0;
    public final static int ABOUT_INDEX         = 1;
    public final static int SCORING_INDEX       = 2;
    public final static int KEY_GUIDE_INDEX     = 3;
    
    
    
    /**
     * Assigns every non-final static field with hard-coded text. Translating the game means
     * replacing these assignments.
     */
    public GameText()
    {
        
        // Long help page built by concatenating literal pieces. Embedded newline characters split
        // it into paragraphs, and each piece that runs straight on from the previous one needs its
        // own leading or trailing space to keep words apart.
        instructionsText = 
        	  "You can access the menu at any time by pressing " +
        	  "LEFT SOFT key or the pound (#) key.\n"
        	  +"Cannon Blocks is a fast paced shooting game. Simple"
              +" to learn as a tetris game, but much more faster."
              +" You have a rows of descending blocks coming down"
              +" on your cannon. Every block is attached to its upper"
              +" block. The game is considered over when the blocks"        
        	  +" cross the limit line over the cannon (dotted horizontal line)."
        	  +" You control a cannon. You can move the cannon to the left (4)"
        	  +" and to the right (6). You can also shoot a block by pressing (5). "
        	  +" The cannon is automatically supplied with blocks that appear in its center." 
        	  +"  When three or more similar pieces get in touch, they will disappear. All hanged blocks" 
        	  +" will also fall down. Your goal is to get the highest score by " 
        	  +"preventing the blocks from reaching the limit-line at the bottom (dotted horizontal line)\n"
        	  +"  You have to be fast enough or new rows of blocks will appear.\n"
        	  +"  The game is arranged in type of levels. At the start of each level you will"
        	  +" be presented with the number of falling rows on your cannon.\n"
        	  +" Tip: Attack Bases!."
        	  +"\nKeys:\n 4,6: Move the cannon. \n"
        	  +" Fire,5: fire a new ball.\n"
        	  +" *: Enable/disable hint mode.\n";
        	  
        
        
        // The point values and the BOOM rule here are plain text and are not read from any scoring
        // constant in this class. If the scoring rules change, this text has to be edited by hand.
        scoringHelpText = "On the first level; You will get 5 points for every "+
        	                "ball that explodes, and 7 points for every ball you drop. "+
        	                "This score will increase by one on each level. \n"
        						  +"BOOM: If you were able to clear the screen even before all "+
        						  "rows are dropped, then you will get a BOOM," +
        						  " and you will win all the points of the rows doubled!."+
        						  " So always your temporary goal will be to clear the level as early as you can."+
        						  "Key:\n"+
        						  "Press '4' Or 'Left': move Cannon left\n Press '6' Or 'Right': move the cannon right\n"+
        						  " Press '5' Or 'Fire': Fire a Block.\n Press 0: pause/resume the game.\n (*) Hint on/off.\n";
        						  
        // Compact key list. Unlike instructionsText and scoringHelpText, it is the only text that
        // names key 3.
        keyGuideText = " (4) Move cannon left.\n (6) Move Cannon right.\n"+
        	               " (5) Fire a block.\n (3) force a row down.\n (*) Hint on/off.\n"+
        	               " (0) Pause/Resume.";
        						  
 
        
        // The trailing space matters because the about texts append appName directly before "is
        // an...". Removing it would run the words together.
        appName = "CannonBlocks ";
        
		// Built up in three steps with +=. The build number is the int literal 0, which string
		// concatenation renders as "Build: 0".
		aboutText = "Name: " + appName + " MIDlet";
		 aboutText += "(DEMO)";
		 aboutText += "\n Version: " + versionString +  "\n Build: "+0+".\n "+appName+
		              "is an arcad shooting game.\n"+
		 
		              " This MIDlet is copyrighted to Example Studio 2002.\n"+
		 "Web: www.example-studio.example.\n"+
		 " Email: support@example-studio.example" +
		 "Warning: This computer program is protected by copyright law and international treaties. Unauthorized reproduction or distribution of this program or any portion of it may result in severe civil and criminal penalties and will be prosecuted to the maximum extend possible under the law.";
		
		// Reassigns the same value as before, so both about texts carry the same name. The short
		// version is the long one without the web and email lines.
		appName = "CannonBlocks ";
		shortAboutText = "Name: " + appName + " MIDlet";
		shortAboutText += "(DEMO)";
		 shortAboutText += "\n Version: " + versionString +  "\n Build: "+0+".\n "+appName+
		              "is a arcad shooting game.\n"+
		              " This MIDlet is copyrighted to Example Studio 2002.\n"+
							 "Warning: This computer program is protected by copyright law and international treaties. Unauthorized reproduction or distribution of this program or any portion of it may result in severe civil and criminal penalties and will be prosecuted to the maximum extend possible under the law.";
            
        
        // Order must match OBJECTIVE_INDEX through KEY_GUIDE_INDEX declared above.
        menuTitles[0] = "Objective";
        menuTitles[1] = "About";
        menuTitles[2] = "Scoring";
        menuTitles[3] = "Key Guide";
               
       
        bonusLabel = "Bonus: ";
        levelLabel = "Level: ";
        completedLabel = "Completed";
        scoreLabel = "Score:";
        rowsLabel = "Rows:";
        // The three-character limit is stated only in this prompt. Nothing in this class enforces
        // it.
        nameEntryPrompt = "Your name (max. 3 char):";
        newScoreLabel = "New Score";
        // Ends with an open parenthesis that this string itself does not close.
        newHighScorePrefix = "New High Score(";
       
 
        okLabel = "Ok";
        selectLabel = "Select";
        keyguideLabel = "Keyguide";
        objectiveLabel = "Objective";
        aboutLabel = "About";
        scoringLabel = "Scoring";
        newGameLabel = "New Game";
        exitGameLabel = "Exit Game";
        resumeGameLabel = "Resume Game";
        doneLabel = "Done";
        giveUpLabel = "Give up";
        highScoresLabel = "High Scores";
        helpLabel = "Help. .";
        settingsLabel = "Settings. .";
        backLabel = "Back";
        mainMenuLabel = "Main Menu";   
        yesLabel = "Yes";
        noLabel = "No";
        fastAnimationLabel = "Fast Animation";
        professionalLabel = "Professional";
        soundsOnLabel = "Sounds On";
        vibratorOnLabel = "Vibrator On";
        warningTitle = "Warning!";
        exitWarning = "You are about to exit the program! Are you sure?";
        loadLabel = "Load";
        saveLabel = "Save";
        screenSaverLabel = "Screen Saver";
        errorTitle = "Error";
        // saveErrorMessage and saveErrorNotice hold identical text but are separate fields, so
        // changing one leaves the other unchanged.
        saveErrorMessage = "There was an error while trying to save the game!\n";
        gameSavedMessage = "Game Saved!";
        gameSavedNotice = "Your game was saved!\n";
        saveErrorNotice = "There was an error while trying to save the game!\n";
        noSavedGameMessage = "Currently there's no saved game\n";
        loadErrorMessage = "There was an error while trying to load the previous game!\n";
    }
}
