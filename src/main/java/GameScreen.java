/*
 * Keeps one static first-in-first-out queue of screens that take over the game while they run.
 * Each new GameScreen appends itself on construction, only the head of the queue is started, and
 * dispose removes a screen and starts whatever is next. activate and showStoryMessage both start
 * the head, park the current gameState in savedState, switch to GAME_EFFECTS and clear
 * inputDirection. showStoryMessage first creates a fixed sequence of TypewriterBox, PagedDialog
 * and MoveTween objects for a story ID. All state is static, so setGame must run before activate,
 * showStoryMessage or dispose, which all use game.
 */
import java.util.Vector;

/**
 * Base class for game screens (dialogs, story scenes, etc.).
 * Screens are queued - the oldest one is shown first.
 */
public abstract class GameScreen {
    /**
     * Nothing in this class sets it back to 0.
     */
    public static int busyFlag = 0;  // Set to 1 when a screen is activated
    /**
     * Raw Vector used as a queue: index 0 is the screen currently running, and later entries wait
     * in the order they were constructed.
     */
    public static Vector screens = new Vector();  // Screen queue
    public static DetonateCanvas game;
    /**
     * Overwritten on every activate or showStoryMessage call, so a call made while GAME_EFFECTS is
     * already set stores GAME_EFFECTS itself and loses the earlier state.
     */
    public static byte savedState;
    /**
     * When false, showStoryMessage returns at once: nothing is created or started and gameState is
     * left as it was.
     */
    public static boolean messagesEnabled = true;
    
    /**
     * Set the game reference for all screens.
     */
    public static void setGame(DetonateCanvas game) {
        GameScreen.game = game;
    }
    
    /**
     * Activate the first queued screen (start it).
     */
    public static void activate() {
        // An empty queue leaves gameState and busyFlag untouched. start() runs before gameState
        // changes, so the screen's start still sees the previous state.
        if(screens.size() > 0) {
            ((GameScreen)screens.elementAt(0)).start();
            // The previous gameState is kept in savedState while gameState is GAME_EFFECTS.
            // inputDirection -1 drops any held direction so it does not carry into the screen.
            savedState = game.gameState;
            game.gameState = DetonateCanvas.GAME_EFFECTS;
            game.inputDirection = -1;
            busyFlag = 1;
        }
    }
    
    /**
     * Show a story message by ID.
     */
    public static void showStoryMessage(int msgId) {
        if(!messagesEnabled) return;
        
        // IDs outside 0 to 19 match no case and create nothing, so the start call after the switch
        // then relies on a screen already being queued.
        switch(msgId) {
            case 0:
                // Case 0 creates seven objects in a row; if all of them queue, they play one after
                // another as each one is disposed.
                new TypewriterBox(
                    "Episode I - Doomsday\n\n" +
                    "The War between the Freedom Alliance and the Xieon Empire " +
                    "has entered a new phase after it has been revealed that the " +
                    "Empire are deploying a \"doomsday\" weapon capable of wiping " +
                    "out an entire solar system.\n\n" +
                    "An unconditional surrender by the Alliance is imminent..."
                );
                new TypewriterBox(
                    "-INCOMING MESSAGE-\n\nDecrypting........\n\n" +
                    "TO: Lt. Comm. Masters\nFROM: High Command\n\n" +
                    "ORDERS:\n" +
                    "Intelligence has revealed the location of enemy doomsday " +
                    "weapon facility. You must infiltrate the facility and " +
                    "destroy it. You are our only hope.\n\n" +
                    "THREAT ANALYSIS:\nDr Zork and unknown number of robots.\n\n" +
                    "Good luck.\n\n<END>"
                );
                new PagedDialog(0, "Finally inside!\nNow where do I go from here?");
                // The exit target uses exitPosition as it is, while the player targets add
                // tileHalfWidth and tileHalfHeight to the player position, e.g. (32, 48) with
                // 16-pixel tiles gives (40, 56).
                new MoveTween(game.exitPosition[0], game.exitPosition[1], 15);
                new PagedDialog(0, "A door! Seems I'll need a key to go on.");
                new MoveTween(game.player.position[0] + game.tileHalfWidth, game.player.position[1] + game.tileHalfHeight, 10);
                new PagedDialog(0, "Better blast my way through.\nLet's watch out for those robots!");
                break;
                
            case 1:
                new PagedDialog(0, "Wow! This will increase the range of my bombs!");
                break;
                
            case 2:
                new PagedDialog(0, "Check it out! An extra bomb!");
                break;
                
            case 3:
                new PagedDialog(0, "Way to go! This should speed things up!");
                break;
                
            case 4:
                new PagedDialog(0, "Right on! This must be the key. Now let's go for that door.");
                break;
                
            case 5:
                new PagedDialog(0, "Excellent! A shield! This should protect me from one direct hit!");
                break;
                
            case 6:
                new PagedDialog(0, "Right, there's the airlock to the main building. Let's get moving.");
                break;
                
            case 7:
                new PagedDialog(0, "Hey, this mission is a piece of cake...");
                // With mapCols 15, mapRows 10 and 16-pixel tiles this is (13 * 16, 9 * 16) = (208,
                // 144), the top-left pixel of the second-to-last column in the bottom row.
                new MoveTween((game.mapCols - 2) * game.tileWidth, (game.mapRows - 1) * game.tileHeight, 15);
                new PagedDialog(1, 
                    "Good evening, Commander, I have been expecting you.\n" +
                    "Meet my new guard robot He will see that you will not leave this place alive!");
                new MoveTween(game.player.position[0] + game.tileHalfWidth, game.player.position[1] + game.tileHalfHeight, 10);
                new PagedDialog(0, "We'll see about that!!");
                break;
                
            case 8:
                new PagedDialog(0, "Heh.. that's that. Now for the door!");
                break;
                
            case 9:
                new TypewriterBox(
                    "-INCOMING MESSAGE-\n\nDecrypting........\n\n" +
                    "TO: Lt. Comm. Masters\nFROM: High Command\n\n" +
                    "ORDERS:\n" +
                    "Good work on entering the main building. Proceed toward " +
                    "the control centre and the main reactor.\n\n" +
                    "THREAT ANALYSIS:\nIncreased robot surveillance.\n\n<END>"
                );
                // Visits the top-right, bottom-right and bottom-left corner tiles in turn, then
                // returns to the player's tile centre.
                new MoveTween((game.mapCols - 1) * game.tileWidth, 0, 10);
                new MoveTween((game.mapCols - 1) * game.tileWidth, (game.mapRows - 1) * game.tileHeight, 30);
                new MoveTween(0, (game.mapRows - 1) * game.tileHeight, 10);
                new MoveTween(game.player.position[0] + game.tileHalfWidth, game.player.position[1] + game.tileHalfHeight, 30);
                new PagedDialog(0, "Flying robots!\nBetter keep my eyes open!");
                break;
                
            case 10:
                new PagedDialog(0, "More robots!\nThe command centre must be close!");
                break;
                
            case 11:
                new PagedDialog(0, "The command centre should be at the other end of this corridor!");
                break;
                
            case 12:
                new PagedDialog(0, "The airlock!\nWonder how...");
                new MoveTween((game.mapCols - 2) * game.tileWidth, (game.mapRows - 1) * game.tileHeight, 30);
                new PagedDialog(1,
                    "I am losing my patience Commander.\n" +
                    "Guards - Eliminate him!");
                new MoveTween(game.player.position[0] + game.tileHalfWidth, game.player.position[1] + game.tileHalfHeight, 15);
                new PagedDialog(0, "Oh no!!\nTwo of them!");
                break;
                
            case 13:
                new TypewriterBox(
                    "-INCOMING MESSAGE-\n\nDecrypting........\n\n" +
                    "TO: Lt. Comm. Masters\nFROM: High Command\n\n" +
                    "ORDERS:\n" +
                    "Well done for penetrating the command centre. Now locate " +
                    "the main reactor and destroy it.\n\n" +
                    "THREAT ANALYSIS:\nUnknown.\n\n<END>"
                );
                new PagedDialog(0, "Phew, that was close!\nNow where's that reactor!");
                break;
                
            case 14:
                new PagedDialog(0, "Wow, check out these robots, the security seems to be more and more serious.\nWonder what's next...");
                break;
                
            case 15:
                new PagedDialog(0, "That must be the noise from the reactor! It must be next!");
                break;
                
            case 16:
                new PagedDialog(0, "The reactor Airlock! Just...");
                new MoveTween((game.mapCols - 2) * game.tileWidth, (game.mapRows - 1) * game.tileHeight, 40);
                new PagedDialog(1,
                    "Impressive work Zacky, pity you have reached the end of " +
                    "the road. You stand no chance against three of mine.\n" +
                    "Goodbye Commander.");
                new MoveTween(game.player.position[0] + game.tileHalfWidth, game.player.position[1] + game.tileHalfHeight, 20);
                new PagedDialog(0, "Try me, twirp!");
                break;
                
            case 17:
                new PagedDialog(0, "Geez.. these guys really don't like me... Now let's go for that reactor!");
                break;
                
            case 18:
                new PagedDialog(0, "Finally! Now I just need to blow this place up!");
                new MoveTween((game.mapCols - 2) * game.tileWidth, (game.mapRows - 1) * game.tileHeight, 40);
                new PagedDialog(1,
                    "Not so fast Commander. I will handle you myself!\n" +
                    "Prepare to be destroyed!");
                new MoveTween(game.player.position[0] + game.tileHalfWidth, game.player.position[1] + game.tileHalfHeight, 20);
                new PagedDialog(0, "Come on! Let's see what you've got, Zork!");
                break;
                
            case 19:
                new TypewriterBox(
                    "-INCOMING MESSAGE-\n\nDecrypting........\n\n" +
                    "TO: Lt. Comm. Masters\nFROM: High Command\n\n" +
                    "ORDERS:\n" +
                    "Congratulations Commander, your mission is complete. " +
                    "The facility has been neutralised and we are once again " +
                    "in a position to launch a counter attack. A TX-15 transport " +
                    "will collect you for your next assignment. You have done " +
                    "the Alliance proud.\n\n<END>"
                );
                new TypewriterBox(
                    "---- THE END ----\n\n" +
                    "Commander Masters will return...\n\n<END>"
                );
                break;
        }
        
        ((GameScreen)screens.elementAt(0)).start();
        // Same steps as activate but with no size check: the start() call just above throws
        // ArrayIndexOutOfBoundsException on an empty queue. If screens were already queued, the
        // existing head is started again rather than the ones just created.
        savedState = game.gameState;
        game.gameState = DetonateCanvas.GAME_EFFECTS;
        game.inputDirection = -1;
        busyFlag = 1;
    }
    
    // ========== Instance Methods ==========
    
    /**
     * Create a new screen and add it to the queue.
     */
    public GameScreen() {
        // Appending makes construction order the display order; a screen built while another runs
        // waits until every earlier one has been disposed.
        screens.addElement(this);
    }
    
    /**
     * Clear the screen buffer, remove this screen from the queue and start the next one.
     */
    public void dispose() {
        // The clip is widened to the full screen before the fill, so a smaller clip left by an
        // earlier paint cannot limit the clear.
        game.bufferGraphics.setColor(0);
        game.bufferGraphics.setClip(0, 0, game.screenWidth, game.screenHeight);
        game.bufferGraphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
        // Set because the fill covers the whole screen, HUD area included.
        game.hudDirty = true;
        // Vector.removeElement matches by equals; if this screen is not queued, nothing is removed
        // and the current head is still started again below.
        screens.removeElement(this);
        // Only a request to the VM, made after the queue drops its reference to this screen.
        System.gc();
        
        // When the queue empties, nothing here restores gameState from savedState or clears
        // busyFlag.
        if(screens.size() > 0) {
            ((GameScreen)screens.elementAt(0)).start();
        }
    }
    
    /**
     * Called when the screen reaches the head of the queue: from activate, from showStoryMessage,
     * or from the dispose of the screen before it.
     */
    public abstract void start();
    
    public abstract void tick();
    
    public abstract void paint();
    
}
