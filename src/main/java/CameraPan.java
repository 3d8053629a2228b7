/**
 * A CameraPan is a quick movement of the camera to focus attention
 * on a particular area of the map.
 */
public class CameraPan
  extends Scene
{
  private int currentX;
  private int currentY;
  private int targetX;
  private int targetY;
  private int endX;
  private int endY;
  private int stepX;
  private int stepY;
  private int steps;
  private boolean finished = false;

  public CameraPan (int x, int y, int s)
  {
    this.steps = s;
    this.targetX = x;
    this.targetY = y;
  }

  /**
   * centerView is called only to learn the target offset. The old offset is then put back so the
   * pan starts from it. Values are kept in tenths so steps keep precision: a 95-unit pan in 15
   * steps moves 63 tenths per step. steps must not be 0.
   */
  public void start()
  {
    int oldViewOffsetX = game.viewOffsetX;
    int oldViewOffsetY = game.viewOffsetY;

    currentX = oldViewOffsetX*10;
    currentY = oldViewOffsetY*10;

    game.centerView(targetX, targetY);
    endX = game.viewOffsetX*10;
    endY = game.viewOffsetY*10;

    stepX = (endX - currentX)/steps;
    stepY = (endY - currentY)/steps;

    game.viewOffsetX = oldViewOffsetX;
    game.viewOffsetY = oldViewOffsetY;
  }

  public void update()
  {
    if (finished)
    {
      finish();
    }
    else
    {
      currentX += stepX;
      currentY += stepY;

      game.viewOffsetX = currentX / 10;
      game.viewOffsetY = currentY / 10;

      // Stops once either axis reaches its end, or at once when neither axis moves, and snaps
      // both axes. finish() waits for the next update, so the end position is drawn once.
      if ((stepX > 0 && currentX >= endX) ||
          (stepX < 0 && currentX <= endX) ||
          (stepY > 0 && currentY >= endY) ||
          (stepY < 0 && currentY <= endY) ||
          (stepX == 0 && stepY == 0))
      {
        //this scene is finished
        game.viewOffsetX = endX / 10;
        game.viewOffsetY = endY / 10;

        //update the pan center
        game.focusX = targetX;
        game.focusY = targetY;

        finished = true;
      }
    }
  }

  public void draw()
  {

  }

}
