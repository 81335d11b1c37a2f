import java.util.Random;
import javax.microedition.lcdui.Graphics;

/**
 * The title screen's sparks: they burst from one point with random speeds, fall, fade and burst
 * again at the start of every cycle of draws.
 */
public class Animation {

    /** Draws counted in the current cycle; the canvas shows its third title layer while it is small. */
    public int step;
    private Random random;
    private int[] x, y, dx, dy, life;

    public Animation(Random random) {
        this.random = random;
    }

    /** Places count sparks at (originX, originY) with speeds in the given ranges and lives up to maxLife. */
    public void init(int originX, int originY, int minDx, int maxDx, int minDy, int maxDy, int count, int maxLife) {
        x = new int[count];
        y = new int[count];
        dx = new int[count];
        dy = new int[count];
        life = new int[count];
        for (int i = 0; i < count; i++) {
            spawn(i, originX, originY, minDx, maxDx, minDy, maxDy, maxLife);
        }
    }

    private void spawn(int i, int originX, int originY, int minDx, int maxDx, int minDy, int maxDy, int maxLife) {
        x[i] = originX;
        y[i] = originY;
        dx[i] = minDx + Math.abs(random.nextInt()) % (maxDx - minDx + 1);
        dy[i] = minDy + Math.abs(random.nextInt()) % (maxDy - minDy + 1) - 4;
        life[i] = 1 + Math.abs(random.nextInt()) % maxLife;
    }

    /**
     * Moves and draws the sparks inside width by height; during the first burst draws of each
     * cycle of cycle draws, spent sparks start again from the origin.
     */
    public void draw(Graphics g, int originX, int originY, int minDx, int maxDx, int minDy, int maxDy,
            int burst, int cycle, int width, int height, int count, int maxLife) {
        for (int i = 0; i < count; i++) {
            if (life[i] > 0 && x[i] >= 0 && x[i] < width && y[i] >= 0 && y[i] < height) {
                g.setColor(life[i] > maxLife / 2 ? 0xFFFF80 : 0xFF8000);
                g.fillRect(x[i] - 1, y[i] - 1, 3, 3);
                x[i] += dx[i];
                y[i] += dy[i];
                dy[i]++;
                life[i]--;
            } else if (step < burst) {
                spawn(i, originX, originY, minDx, maxDx, minDy, maxDy, maxLife);
            }
        }
        step = (step + 1) % cycle;
    }
}
