import java.util.Vector;

public class Actor extends Sprite
{
	public int direction;
	public int frame;
	public int hp;
	public int maxHp;
	public int level;
	public Monster2 owner;
	public int y = 0;
	public int x = 0;
	public Vector items = null;
	public int attack = 0;
	public int pathId = -1;
	public int targetId = -1;
	public boolean active = true;
	public int state = 1;

	public Actor(GameController game, byte type, int id, int data)
	{
		super(game, type, id, 0, 0, 0, 0, (byte) 4, 2, data);
		// Starts hidden until something sets visible.
		this.visible = false;
	}

	/**
	 * Takes y before x, the reverse of the usual order.
	 */
	public void setPosition2(int y, int x)
	{
		this.y = y;
		this.x = x;
	}
}
