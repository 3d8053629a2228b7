/**
 * Scrolls the map view smoothly so that it centres on a target over a given number of ticks. start
 * asks game.centerMap for the final offsets and then restores the current ones. Each tick adds a
 * fixed step kept in tenths of a pixel. Once either axis reaches or passes its end, or there is no
 * step, the view snaps to the end and the focus is set, and the screen disposes itself on the next
 * tick.
 */
public class MoveTween extends GameScreen {
  private int curX10, curY10;
  private int targetX, targetY;
  private int endX10, endY10;
  private int stepX, stepY;
  private int stepCount;
  private boolean finished = false;

  public MoveTween(int x, int y, int steps) {
    stepCount = steps;
    targetX = x;
    targetY = y;
  }

  public void start() {
    int oldX = game.mapDrawX;
    int oldY = game.mapDrawY;

    curX10 = oldX * 10;
    curY10 = oldY * 10;

    game.centerMap(targetX, targetY);
    endX10 = game.mapDrawX * 10;
    endY10 = game.mapDrawY * 10;
    stepX = (endX10 - curX10) / stepCount;
    stepY = (endY10 - curY10) / stepCount;

    game.mapDrawX = oldX;
    game.mapDrawY = oldY;
  }

  public void tick() {
    if (finished) {
      this.dispose();
    } else {
      curX10 += stepX;
      curY10 += stepY;
      game.mapDrawX = curX10 / 10;
      game.mapDrawY = curY10 / 10;

      if ((stepX > 0 && curX10 >= endX10) || (stepX < 0 && curX10 <= endX10) || (stepY > 0 && curY10 >= endY10) ||
          (stepY < 0 && curY10 <= endY10) || (stepX == 0 && stepY == 0)) {
        game.mapDrawX = endX10 / 10;
        game.mapDrawY = endY10 / 10;
        game.focusX = targetX;
        game.focusY = targetY;
        finished = true;
      }
    }
  }

  public void paint() {
  }
}
