import java.util.TimerTask;

/**
 * Timer task that calls the game loop at regular intervals.
 */
public class GameTickTask extends TimerTask {
    public DetonateCanvas game;

    public GameTickTask(DetonateCanvas g) {
        game = g;
    }

    /**
     * Called on the Timer's background thread; each run is one gameLoop pass.
     */
    public void run() {
        game.gameLoop();
    }
}
