/*
 * Runs scripted cutscenes as a queue of scenes played one at a time. Each Scene adds itself to the
 * shared scenes Vector when constructed, so playEvent() builds an event's sequence just by
 * creating scenes in order, then starts the head and switches the game to screen state 8.
 * updateAll() drives only the head scene; a scene calls finish() to drop itself and start the
 * next, and when the queue empties the saved screen state is restored.
 */
import java.util.Vector;

public abstract class Scene
{
  /**
   * Play queue; index 0 is the running scene.
   */
  public static Vector scenes = new Vector();
  /**
   * Must be set before playEvent, since the scene constructors and the pan targets read the font,
   * viewport, level size and player from it.
   */
  public static DetonateCanvas game;
  /**
   * Screen state in force when the last event began, restored by updateAll once the queue is
   * empty.
   */
  public static byte savedMode;
  /**
   * When false, playEvent queues nothing and leaves the screen state alone.
   */
  public static boolean enabled = true;

  public static void playEvent(int event)
  {
    if(!enabled)
    {
      return;
    }
    // Scenes play in the order constructed. Pans to game.player.cell plus the offset bring the
    // view back to the player after a pan elsewhere; each pan's last argument is its step count,
    // so 30 steps make a slower move than 10.
    switch(event)
    {
      case 0:
        new TypewriterScene("Episode I - Doomsday\n\nThe War between the Freedom Alliance and the Xieon Empire has entered a new phase after it has been revealed that the Empire are deploying a \"doomsday\" weapon capable of wiping out an entire solar system.\n\nAn unconditional surrender by the Alliance is imminent...");
        new TypewriterScene("-INCOMING MESSAGE-\n\nDecrypting........\n\nTO: Lt. Comm. Masters\nFROM: High Command\n\nORDERS:\nIntelligence has revealed the location of enemy doomsday weapon facility. You must infiltrate the facility and destroy it. You are our only hope.\n\nTHREAT ANALYSIS:\nDr Zork and unknown number of robots.\n\nGood luck.\n\n<END>");
        new DialogScene(0, "Finally inside!\nNow where do I go from here?");
        new CameraPan(game.startPosition[0], game.startPosition[1], 15);
        new DialogScene(0, "A door! Seems I'll need a key to go on.");
        new CameraPan(game.player.cell[0] + game.offsetX, game.player.cell[1] + game.offsetY, 10);
        new DialogScene(0, "Better blast my way through.\nLet's watch out for those robots!");
        break;

      case 1:
        new DialogScene(0, "Wow! This will increase the range of my bombs!");
        break;

      case 2:
        new DialogScene(0, "Check it out! An extra bomb!");
        break;

      case 3:
        new DialogScene(0, "Way to go! This should speed things up!");
        break;

      case 4:
        new DialogScene(0, "Right on! This must be the key. Now let's go for that door.");
        break;

      case 5:
        new DialogScene(0, "Excellent! A shield! This should protect me from one direct hit!");
        break;

      case 6:
        new DialogScene(0, "Right, there's the airlock to the main building. Let's get moving.");
        break;

      case 7:
        new DialogScene(0, "Hey, this mission is a piece of cake...");
        // Pan targets are map pixels: tile indices times the tile size.
        new CameraPan((game.levelCols - 2) * game.tileWidth, (game.levelRows - 1) * game.tileHeight, 15);
        new DialogScene(1, "Good evening, Commander, I have been expecting you.\nMeet my new guard robot. He will see that you will not leave this place alive!");
        new CameraPan(game.player.cell[0] + game.offsetX, game.player.cell[1] + game.offsetY, 10);
        new DialogScene(0, "We'll see about that!!");
        break;

      case 8:
        new DialogScene(0, "Heh.. that's that. Now for the door!");
        break;

      case 9:
        new TypewriterScene("-INCOMING MESSAGE-\n\nDecrypting........\n\nTO: Lt. Comm. Masters\nFROM: High Command\n\nORDERS:\nGood work on entering the main building. Proceed toward the control centre and the main reactor.\n\nTHREAT ANALYSIS:\nIncreased robot surveillance.\n\n<END>");
        // Pans through the top-right, bottom-right and bottom-left corners of the level, then
        // slowly back to the player.
        new CameraPan((game.levelCols - 1) * game.tileWidth, 0, 10);
        new CameraPan((game.levelCols - 1) * game.tileWidth, (game.levelRows - 1) * game.tileHeight, 30);
        new CameraPan(0, (game.levelRows - 1) * game.tileHeight, 10);
        new CameraPan(game.player.cell[0] + game.offsetX, game.player.cell[1] + game.offsetY, 30);
        new DialogScene(0, "Flying robots!\nBetter keep my eyes open!");
        break;

      case 10:
        new DialogScene(0, "More robots!\nThe command centre must be close!");
        break;

      case 11:
        new DialogScene(0, "The command centre should be at the other end of this corridor!");
        break;

      case 12:
        new DialogScene(0, "The airlock!\nWonder how...");
        new CameraPan((game.levelCols - 2) * game.tileWidth, (game.levelRows - 1) * game.tileHeight, 30);
        new DialogScene(1, "I am losing my patience Commander.\nGuards - Eliminate him!");
        new CameraPan(game.player.cell[0] + game.offsetX, game.player.cell[1] + game.offsetY, 15);
        new DialogScene(0, "Oh no!!\nTwo of them!");
        break;

      case 13:
        new TypewriterScene("-INCOMING MESSAGE-\n\nDecrypting........\n\nTO: Lt. Comm. Masters\nFROM: High Command\n\nORDERS:\nWell done for penetrating the command centre. Now locate the main reactor and destroy it.\n\nTHREAT ANALYSIS:\nUnknown.\n\n<END>");
        new DialogScene(0, "Phew, that was close!\nNow where's that reactor!");
        break;

      case 14:
        new DialogScene(0, "Wow, check out these robots, the security seems to be more and more serious.\nWonder what's next...");
        break;

      case 15:
        new DialogScene(0, "That must be the noise from the reactor! It must be next!");
        break;

      case 16:
        new DialogScene(0, "The reactor Airlock! Just...");
        new CameraPan((game.levelCols - 2) * game.tileWidth, (game.levelRows - 1) * game.tileHeight, 40);
        new DialogScene(1, "Impressive work Zacky, pity you have reached the end of the road. You stand no chance against three of mine.\nGoodbye Commander.");
        new CameraPan(game.player.cell[0] + game.offsetX, game.player.cell[1] + game.offsetY, 20);
        new DialogScene(0, "Try me, twirp!");
        break;

      case 17:
        new DialogScene(0, "Geez.. these guys really don't like me... Now let's go for that reactor!");
        break;

      case 18:
        new DialogScene(0, "Finally! Now I just need to blow this place up!");
        new CameraPan((game.levelCols - 2) * game.tileWidth, (game.levelRows - 1) * game.tileHeight, 40);
        new DialogScene(1, "Not so fast Commander. I will handle you myself!\nPrepare to be destroyed!");
        new CameraPan(game.player.cell[0] + game.offsetX, game.player.cell[1] + game.offsetY, 20);
        new DialogScene(0, "Come on! Let's see what you've got, Zork!");
        break;

      case 19:
        new TypewriterScene("-INCOMING MESSAGE-\n\nDecrypting........\n\nTO: Lt. Comm. Masters\nFROM: High Command\n\nORDERS:\nCongratulations Commander, your mission is complete. The facility has been neutralised and we are once again in a position to launch a counter attack. A TX-15 transport will collect you for your next assignment. You have done the Alliance proud.\n\n<END>");
        new TypewriterScene("---- THE END ----\n\nCommander Masters will return...\n\n<END>");
        break;
    }
    ((Scene)scenes.elementAt(0)).start();
    savedMode = game.screenState;
    // Clearing lastKey keeps a key pressed before the event from skipping the first scene.
    game.screenState = 8;
    game.lastKey = -1;
  }

  public Scene()
  {
    // Construction alone queues the scene; nothing else is needed to schedule it.
    scenes.addElement(this);
  }

  public void finish()
  {
    // The new head is started at once, so the next scene's start() runs inside the current update
    // call.
    scenes.removeElement(this);
    if(scenes.size() > 0)
    {
      ((Scene)scenes.elementAt(0)).start();
    }
  }

  public static void updateAll()
  {
    ((Scene)scenes.elementAt(0)).update();
    // The queue empties when the last scene finishes; the game then returns to the saved state
    // with a fresh state timestamp.
    if(scenes.size() <= 0)
    {
      game.screenState = savedMode;
      game.stateTimestamp = System.currentTimeMillis();
    }
  }

  /**
   * Called when the scene becomes the head, not when it is built, so timers and view positions are
   * read at play time.
   */
  public abstract void start();

  public abstract void update();

  public abstract void draw();
}
