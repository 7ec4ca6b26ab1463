/*
 * Holds the position, size and combat counters of one character and moves it toward a target point
 * on each call to move. When its timer runs out, move picks a random pattern and countdown. It
 * then steps xPos or yPos by small random amounts, within the camera's visible area read from
 * MainCanvas and fixed y bounds. It sets action to 1 while moving, 0 when the timer ends, and
 * sometimes 6 when idle and level with the target.
 */
import java.util.Random;

public class Sprite
{
    public boolean alive = true;
    public boolean invuln;
    public boolean paused;
    public boolean visible;
    public int action;
    public int bounceCount;
    public int direction;
    public int height;
    public int hitCount = 0;
    public int knockTimer;
    public int lives;
    public int fallFrame;
    public int attackFrame;
    public int health;
    public int spawned;
    public int comboHits;
    public int speedY;
    public int spriteId;
    public int spriteKind;
    public int walkFrame;
    public int type;    
    public int width;    
    public int xPos;    
    public int yPos;    

    int pattern;
    int timer;
    protected int delay = 0;

    /** Creates a new instance of Sprite */
    public Sprite(int x, int y, int type, int action, int width,
                   int height, int direction)
    {
        xPos = x;
        yPos = y;
        this.type = type;
        this.action = action;
        this.width = width;
        this.height = height;

        this.direction = direction;
        alive = true;
        lives = 3;
        health = 12;
        attackFrame = 0;
        fallFrame = 0;

        // Other type values leave spriteId at 0.
        if (type == 1) spriteId = 23;
        else if (type == 2) spriteId = 33;
        else if (type == 3) spriteId = 34;
        else if (type == 4) spriteId = 41;
    }


    /**
     * The result lies in 0..range-start-1, not start..range: (0,5) gives 0..4 and (1,100) gives
     * 0..98. A range equal to start divides by zero.
     */
    public int randomInRange (int start, int range) 
    {
        return (byte) (Math.abs(new Random().nextInt()) % (range - start));
    }// randomInRange


    public void move(int targetX, int targetY, MainCanvas canvas)
    {
        if (xPos > targetX){
            direction = 0;
        }
        else {
            direction = 1;
        }
        // timer becomes 2..6 and pattern 3..7, so pattern % 4 reaches every case; for example,
        // pattern 4 gives case 0.
        if (timer == 0){
            timer = randomInRange(0,5) + 2;
            pattern = randomInRange(0,5) + 3;
        }
        switch (pattern % 4){
            case 0:
                // Case 0 moves right only while the sprite is more than 35 pixels left of the
                // screen's right edge.
                if (xPos - canvas.cameraX < canvas.screenWidth - 35){
                    if (xPos - canvas.cameraX < canvas.screenWidth - 9)
                        xPos += randomInRange(0,8)+1;
                    if (xPos < targetX){
                        if ((randomInRange(0,10) % 2 == 0)&&
                            (xPos - canvas.cameraX < canvas.screenWidth - 9))
                            xPos += randomInRange(0,8)+1;
                    }
                    else {
                        if ((randomInRange(0,10)%2==0)&&
                            (xPos - canvas.cameraX > 6))
                            xPos -= (randomInRange(0,5) + 1);
                    }
                }
                break;
            case 1:
                if (xPos - canvas.cameraX > 6)
                    xPos -= (randomInRange(0,5) + 1);
                break;
            case 2:
                if (yPos < 198){
                    yPos += (randomInRange(0,8)+1);
                    if (yPos < targetY){
                        if (yPos < 188)
                            yPos += randomInRange(0,6)+1;
                    }
                    else {
                            if (yPos > 150)
                                yPos -= (randomInRange(0,5) + 1);
                    }
                }
                break;
            case 3:
                if (yPos <= 134)
                    yPos += randomInRange(0,8)+1;
                if (yPos > 152)
                    yPos -= (randomInRange(0,5) + 1);
                break;
        }
        action = 1;
        // The timer counts down once per call; reaching 0 here ends the pattern and forces a new
        // one on the next call.
        timer--;
        if (timer == 0) action = 0;

        // When the sprite is idle and within 3 pixels of the target vertically, an even random
        // value picks action 6.
        if ((action == 0)&&(yPos - targetY > -4)&&(yPos - targetY < 4)){
            if (randomInRange(1,100)%2==0)
                action = 6;
            else
                action = 0;
        }

    }


}
