/*
 * Extends Sprite with per-actor fields for health, level, owner, items, attack, path and target
 * ids. The constructor passes the Sprite four zero arguments and starts it hidden, and setOrigin
 * stores a start point in originX and originY.
 */
import java.util.Vector;

public class Actor extends Sprite
{
	public int direction;
	public int hp;
	public int maxHp;
	public int level;
	public Creature owner;
	public int originY = 0;
	public int originX = 0;
	public Vector items = null;
	public int attack = 0;
	public int pathId = -1;
	public int targetId = -1;
	public boolean active = true;
	public int state = 1;
	public int hitHeight;
	public int spanHeight;
	public int hitStack;
	public int cooldownLeft;

	public Actor(GameController game, byte kind, int dataId, int extra)
	{
		super(game, kind, dataId, 0, 0, 0, 0, (byte) 4, 2, extra);
		this.visible = false;
	}

	public void setOrigin(int originX, int originY)
	{
		this.originX = originX;
		this.originY = originY;
	}
}
