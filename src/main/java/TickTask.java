/*
 * Each timer firing runs one step of the game through gameLoop.
 */
import java.util.TimerTask;

public class TickTask extends TimerTask {
    public DetonateCanvas game;
    
    public TickTask(DetonateCanvas game) {
        super();
        this.game = game;
    }

    public void run() {
        game.gameLoop();
    }
}
