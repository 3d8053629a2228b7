import javax.microedition.lcdui.Graphics;

// Slides the game's position from where it is to a target cell over a fixed number of ticks, then closes.
public class PositionTween extends Screen {

    private int currentX;
    private int currentY;

    private int targetCol;
    private int targetRow;

    private int targetPixelX;
    private int targetPixelY;

    private int stepX;
    private int stepY;

    private int steps;   // how many ticks the move takes

    private boolean finished = false;

    public PositionTween(int col, int row, int steps){
        this.steps = steps;

        this.targetCol = col;
        this.targetRow = row;
    }

    public void start(){
        // capture where tileX/tileY currently are — moveTo() will overwrite them
        int startCol = Screen.game.tileX;
        int startRow = Screen.game.tileY;

        // positions are tracked in tenths of a tile for smoother steps
        currentX = startCol * 10;
        currentY = startRow * 10;

        // let moveTo() carry out the move to the target
        Screen.game.moveTo(targetCol, targetRow);

        // read back the position moveTo() settled on
        targetPixelX = Screen.game.tileX * 10;
        targetPixelY = Screen.game.tileY * 10;

        // Integer division truncates, so 25 tenths over 4 steps gives 6 and stops at 24; the snap
        // below covers the rest. A distance shorter than steps gives 0 on that axis. steps must
        // not be 0.
        stepX = (targetPixelX - currentX) / steps;
        stepY = (targetPixelY - currentY) / steps;

        // restore the start position; update() moves it from here
        Screen.game.tileX = startCol;
        Screen.game.tileY = startRow;
    }

    public void update(){
        // close() runs one tick after the snap.
        if(finished){
            close();
            return;
        }

        currentX += stepX;
        currentY += stepY;

        Screen.game.tileX = currentX / 10;
        Screen.game.tileY = currentY / 10;

        // snaps to target when it reaches or passes it
        // the stepX==0 && stepY==0 case catches a move where no movement is needed at all
        if((stepX > 0 && currentX >= targetPixelX) ||
                (stepX < 0 && currentX <= targetPixelX) ||
                (stepY > 0 && currentY >= targetPixelY) ||
                (stepY < 0 && currentY <= targetPixelY) ||
                (stepX == 0 && stepY == 0)){

            // Whichever axis arrives first ends the move, so both axes are set here even if the
            // other is still short.
            Screen.game.tileX = targetPixelX / 10;
            Screen.game.tileY = targetPixelY / 10;

            // set gridCol/gridRow to the target cell
            Screen.game.gridCol = targetCol;
            Screen.game.gridRow = targetRow;

            finished = true;
        }
    }

    public void paint(Graphics g){

    }
}
