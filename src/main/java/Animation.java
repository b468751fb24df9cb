/*
 * Loads a packed animation resource into lookup tables and draws its frames from them. load reads
 * a header, one or two image paths, a table of image regions, frames built from placed and
 * oriented parts, and sequences that list frame ids; computeBounds then derives each frame's width
 * and height. drawSequence turns a sequence and frame into a frame id, loads the images on its
 * first draw, and blits each part with its orientation, optionally mirrored. The static accessors
 * take the Animation as a parameter, and most of them fall back to sequence 0 or frame 0 when an
 * index is past the end.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;

import javax.microedition.enhance.MIDPHelper;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;

public class Animation
{
	private static final int PART_FIELDS = 5;
	private static final int PART_X = 0;
	private static final int PART_Y = 1;
	private static final int PART_WIDTH = 2;
	private static final int PART_HEIGHT = 3;
	private static final int PART_IMAGE = 4;
	private static final int FRAME_FIELDS = 8;
	private static final int FRAME_BOX_LEFT = 0;
	private static final int FRAME_BOX_TOP = 1;
	private static final int FRAME_BOX_RIGHT = 2;
	private static final int FRAME_BOX_BOTTOM = 3;
	private static final int FRAME_RECT_LEFT = 4;
	private static final int FRAME_RECT_TOP = 5;
	private static final int FRAME_RECT_RIGHT = 6;
	private static final int FRAME_RECT_BOTTOM = 7;
	private static final int FRAME_PART_FIELDS = 4;
	private static final int FRAME_PART_INDEX = 0;
	private static final int FRAME_PART_X = 1;
	private static final int FRAME_PART_Y = 2;
	private static final int FRAME_PART_TRANSFORM = 3;
	private static final int FRAME_PART_LIMIT = 4;
	private static final int SIDE_LEFT = 0;
	private static final int SIDE_TOP = 1;
	private static final int SIDE_RIGHT = 2;
	private static final int SIDE_BOTTOM = 3;
	private static final int BOUNDS_FIELDS = 2;
	public Image image;
	public Image altImage;
	String imagePath;
	/**
	 * Starts at 1 before load runs, so a resource without a matching header is read as version 1,
	 * which has no alternate image name.
	 */
	int version;
	public String altImagePath;
	/**
	 * One row per image region: x, y, width and height in the source image, then a selector where
	 * 0 picks image and any other value picks altImage.
	 */
	public short[][] partTable;
	/**
	 * One row per frame: box left, top, right and bottom read as bytes, then rect left, top, right
	 * and bottom read as shorts; getFrameBox and getFrameRect subtract left from right and top
	 * from bottom to get sizes.
	 */
	public short[][] frameTable;
	/**
	 * For each frame, its placed parts as a partTable index, an x, a y and an orientation code
	 * from 0 to 7.
	 */
	public short[][][] frameParts;
	/**
	 * For each sequence, the frame ids it plays in order; each id indexes frameTable, frameParts
	 * and frameBounds.
	 */
	public short[][] sequenceFrames;
	/**
	 * Per-frame width and height pairs, filled by computeBounds once loading has read every table.
	 */
	public int[][] frameBounds;

	public Animation(String path)
	{
		this.image = null;
		this.altImage = null;
		this.version = 1;
		this.altImagePath = null;
		this.partTable = ((short[][])null);
		this.frameTable = ((short[][])null);
		this.frameParts = ((short[][][])null);
		this.sequenceFrames = ((short[][])null);
		this.frameBounds = ((int[][])null);

		load(this, path);
	}

	/**
	 * Returns 0 for a null animation, otherwise the number of frame ids in the sequence.
	 */
	static int getSequenceLength(Animation animation, int sequence)
	{
		if (animation == null)
			return 0;
		return animation.sequenceFrames[sequence].length;
	}

	/**
	 * Drops the image and table references so they can be collected; a null argument is ignored.
	 */
	static void release(Animation animation)
	{
		if (animation != null)
		{
			animation.image = null;
			animation.altImage = null;
			animation.altImagePath = null;
			animation.partTable = ((short[][])null);
			animation.frameTable = ((short[][])null);
			animation.frameParts = ((short[][][])null);
			animation.sequenceFrames = ((short[][])null);
		}
	}

	public static void drawSequence(Animation animation, Graphics painter, int x, int y, int sequence, int frame, boolean mirror)
	{
		if (animation == null)
			return;
		// An out-of-range sequence falls back to sequence 0, and a frame past the last falls back
		// to frame 0.
		if (sequence >= animation.sequenceFrames.length)
			sequence = 0;
		int frameIndex = frame > animation.sequenceFrames[sequence].length - 1 ? 0 : frame;
		short frameId = animation.sequenceFrames[sequence][frameIndex];
		for (int i = 0; i < animation.frameParts[frameId].length; i++)
		{
			int offsetY = 0;
			short[] framePart = animation.frameParts[frameId][i];
			short[] part = animation.partTable[framePart[0]];
			int transform = 0;
			int offsetX;
			// the stored orientation code selects the drawing transform and the offset it needs
			switch (framePart[3])
			{
			case 0:
				transform = 0;
				offsetX = 0;
				break;
			case 1:
				transform = 5;
				offsetX = -part[3];
				break;
			// For a part 16 wide and 8 tall, code 2 gives offsets -16 and -8, moving the draw
			// point back by the part's full size; the quarter-turn codes use the height for the x
			// offset and the width for the y offset.
			case 2:
				transform = 3;
				offsetX = -part[2];
				offsetY = -part[3];
				break;
			case 3:
				transform = 6;
				offsetY = -part[2];
				offsetX = 0;
				break;
			case 4:
				transform = 2;
				offsetX = -part[2];
				break;
			case 5:
				transform = 7;
				offsetX = -part[3];
				offsetY = -part[2];
				break;
			case 6:
				transform = 1;
				offsetY = -part[3];
				offsetX = 0;
				break;
			case 7:
				transform = 4;
				offsetX = 0;
				break;
			default:
				offsetX = 0;
				break;
			}
			// Images load the first time any part is drawn and stay in the fields afterward; a
			// null path leaves its image unloaded.
			if ((animation.image == null) && (animation.imagePath != null))
				animation.image = GfxUtil.loadImage(animation.image, animation.imagePath);
			if ((animation.altImage == null) && (animation.altImagePath != null))
				animation.altImage = GfxUtil.loadImage(animation.altImage, animation.altImagePath);
			Image bitmap;
			// Column 4 of the part row chooses the bitmap: 0 for image, anything else for
			// altImage.
			if (part[4] == 0)
				bitmap = animation.image;
			else
				bitmap = animation.altImage;
			if (mirror)
			{
				// swap each transform for its horizontally mirrored counterpart
				switch (transform)
				{
				case 0:
					transform = 2;
					break;
				case 1:
					transform = 3;
					break;
				case 2:
					transform = 0;
					break;
				case 3:
					transform = 1;
					break;
				case 4:
					transform = 5;
					break;
				case 5:
					transform = 4;
					break;
				case 6:
					transform = 7;
					break;
				case 7:
					transform = 6;
					break;
				default:
					break;
				}
				// The part's stored x is reflected about the given x: a part at +6 drawn at x 100
				// lands at 94 instead of 106.
				GfxUtil.drawImage(painter, bitmap, part[0], part[1], part[2], part[3], transform, offsetX + (-framePart[1] + x), framePart[2] + y + offsetY, 24);
			}
			else
			{
				GfxUtil.drawImage(painter, bitmap, part[0], part[1], part[2], part[3], transform, offsetX + (framePart[1] + x), framePart[2] + y + offsetY, 20);
			}
		}
	}

	public static boolean load(Animation animation, String path)
	{
		boolean loaded = false;
		// Any failure while reading, such as a null or short stream or a negative count at end of
		// stream, lands in the catch, which prints the path and leaves loaded false with the
		// tables only partly filled.
		InputStream input = MIDPHelper.getResourceAsStream("a".getClass(), path);
		try
		{
			DataInputStream data = new DataInputStream(input);
			// The folder from GfxUtil.parentPath is prefixed to each image name read below.
			String folder = GfxUtil.parentPath(path);
			// file signature followed by the format tag; only a matching header carries a version byte
			byte[] signature = { 74, 65, 67, 75 };
			byte[] formatTag = { 48, 49, 48 };
			// Seven bytes are read as the header whether or not they match; the first four must
			// equal the signature and the next three the format tag before a version byte is read.
			byte[] header = new byte[7];
			data.read(header);
			boolean valid = true;
			for (int i = 0; i < signature.length; i++)
			{
				if (signature[i] != header[i])
					valid = false;
			}
			for (int i = 0; i < formatTag.length; i++)
			{
				if (formatTag[i] != header[i + 4])
					valid = false;
			}
			if (valid)
				animation.version = data.readByte();
			String imageName = data.readUTF();
			animation.imagePath = String.valueOf(String.valueOf(folder)).concat(String.valueOf(String.valueOf(imageName)));
			// Versions above 1 carry a second image name, used by parts whose selector is
			// non-zero.
			if (animation.version > 1)
			{
				String altImageName = data.readUTF();
				animation.altImagePath = String.valueOf(String.valueOf(folder)).concat(String.valueOf(String.valueOf(altImageName)));
			}
			// Counts read with read() are unsigned bytes from 0 to 255, while the frame count
			// below is read as a signed short.
			int[] partDimensions = { data.read(), 5 };
			animation.partTable = ((short[][])Array.newInstance(Short.TYPE, partDimensions));
			for (int i = 0; i < animation.partTable.length; i++)
			{
				// Each part record stores its selector byte first and then x, y, width and height
				// as shorts, so the read order differs from the column order.
				animation.partTable[i][4] = (short)data.readByte();
				animation.partTable[i][0] = data.readShort();
				animation.partTable[i][1] = data.readShort();
				animation.partTable[i][2] = data.readShort();
				animation.partTable[i][3] = data.readShort();
			}
			int[] frameDimensions = { data.readShort(), 8 };
			animation.frameTable = ((short[][])Array.newInstance(Short.TYPE, frameDimensions));
			animation.frameParts = new short[animation.frameTable.length][][];
			for (int i = 0; i < animation.frameTable.length; i++)
			{
				// Frame record layout: four box bytes, four rect shorts, a part count byte, then
				// for each part three shorts and an orientation byte.
				animation.frameTable[i][0] = (short)data.readByte();
				animation.frameTable[i][1] = (short)data.readByte();
				animation.frameTable[i][2] = (short)data.readByte();
				animation.frameTable[i][3] = (short)data.readByte();
				animation.frameTable[i][4] = data.readShort();
				animation.frameTable[i][5] = data.readShort();
				animation.frameTable[i][6] = data.readShort();
				animation.frameTable[i][7] = data.readShort();
				int[] framePartDimensions = { data.read(), 4 };
				animation.frameParts[i] = ((short[][])Array.newInstance(Short.TYPE, framePartDimensions));
				for (int j = 0; j < animation.frameParts[i].length; j++)
				{
					animation.frameParts[i][j][0] = data.readShort();
					animation.frameParts[i][j][1] = data.readShort();
					animation.frameParts[i][j][2] = data.readShort();
					animation.frameParts[i][j][3] = (short)data.readByte();
				}
			}
			// Sequence table layout: a count byte, then for each sequence a length byte followed
			// by that many frame ids.
			animation.sequenceFrames = new short[data.read()][];
			for (int i = 0; i < animation.sequenceFrames.length; i++)
			{
				animation.sequenceFrames[i] = new short[data.read()];
				for (int j = 0; j < animation.sequenceFrames[i].length; j++)
				{
					animation.sequenceFrames[i][j] = data.readShort();
				}
			}
			// Bounds are computed only after every table is read, since they reach partTable
			// through frameParts.
			computeBounds(animation);

			System.gc();
			loaded = true;
		}
		catch (Exception exception)
		{
			System.out.println("ani load error "+path);
		}
		// The stream is closed after both success and failure, and errors from close are ignored.
		try
		{
			input.close();
		}
		catch (Exception exception)
		{
		}
		return loaded;
	}

	/**
	 * Returns the width and height pair for the frame that a sequence step points at, after the
	 * fall-back to 0; a null animation or an index error during lookup gives null instead of an
	 * exception.
	 */
	static int[] getFrameBounds(Animation animation, int sequence, int frame)
	{
		int[] bounds = null;
		if (animation == null)
			return null;
		if (sequence >= animation.sequenceFrames.length)
			sequence = 0;
		if (frame >= animation.sequenceFrames[sequence].length)
			frame = 0;
		try
		{
			bounds = animation.frameBounds[animation.sequenceFrames[sequence][frame]];
		}
		catch (Exception exception)
		{
		}
		return bounds;
	}

	static int getSequenceCount(Animation animation)
	{
		if (animation == null)
			return 0;
		return animation.sequenceFrames.length;
	}

	/**
	 * Builds a Rect from frame columns 4 to 7: rect left 2 and right 10 give x 2 and width 8.
	 */
	static Rect getFrameRect(Animation animation, int sequence, int frame)
	{
		if (animation == null)
			return null;
		if (sequence >= animation.sequenceFrames.length)
			sequence = 0;
		if (frame >= animation.sequenceFrames[sequence].length)
			frame = 0;
		short frameId = animation.sequenceFrames[sequence][frame];
		short left = animation.frameTable[frameId][FRAME_RECT_LEFT];
		short top = animation.frameTable[frameId][FRAME_RECT_TOP];
		int width = animation.frameTable[frameId][FRAME_RECT_RIGHT] - animation.frameTable[frameId][FRAME_RECT_LEFT];
		int height = animation.frameTable[frameId][FRAME_RECT_BOTTOM] - animation.frameTable[frameId][FRAME_RECT_TOP];
		Rect rect = new Rect(left, top, width, height);
		rect.x = left;
		rect.y = top;
		rect.w = width;
		rect.h = height;
		return rect;
	}

	/**
	 * Same as getFrameRect, but built from the byte box columns 0 to 3.
	 */
	public static Rect getFrameBox(Animation animation, int sequence, int frame)
	{
		if (sequence >= animation.sequenceFrames.length)
			sequence = 0;
		if (frame >= animation.sequenceFrames[sequence].length)
			frame = 0;
		short frameId = animation.sequenceFrames[sequence][frame];
		short left = animation.frameTable[frameId][FRAME_BOX_LEFT];
		short top = animation.frameTable[frameId][FRAME_BOX_TOP];
		int width = animation.frameTable[frameId][FRAME_BOX_RIGHT] - animation.frameTable[frameId][FRAME_BOX_LEFT];
		int height = animation.frameTable[frameId][FRAME_BOX_BOTTOM] - animation.frameTable[frameId][FRAME_BOX_TOP];
		Rect rect = new Rect(left, top, width, height);
		rect.x = left;
		rect.y = top;
		rect.w = width;
		rect.h = height;
		return rect;
	}

	/**
	 * Stores each frame's width and height as the union of its parts' drawn rectangles. Example:
	 * two code-0 parts, one at x 4 and 10 wide, another at x -6 and 8 wide, give minX -6, maxX 14
	 * and width 20.
	 */
	static void computeBounds(Animation animation)
	{
		int[] boundsDimensions = { animation.frameParts.length, 2 };
		animation.frameBounds = ((int[][])Array.newInstance(Integer.TYPE, boundsDimensions));
		for (int i = 0; i < animation.frameBounds.length; i++)
		{
			// The first part replaces these start values; a frame with no parts keeps them and
			// stores -1998 for both width and height.
			short minX = 999;
			short minY = 999;
			int maxX = -999;
			int maxY = -999;
			for (int j = 0; j < animation.frameParts[i].length; j++)
			{
				short[] framePart = animation.frameParts[i][j];
				int offsetX = 0;
				int offsetY = 0;
				short[] part = animation.partTable[framePart[0]];
				// These offsets match the ones drawSequence uses for codes 1 to 6; codes 0 and 7
				// add none.
				switch (framePart[3])
				{
				case 1:
					offsetX = -part[3];
					break;
				case 2:
					offsetX = -part[2];
					offsetY = -part[3];
					break;
				case 3:
					offsetY = -part[2];
					break;
				case 4:
					offsetX = -part[2];
					break;
				case 5:
					offsetX = -part[3];
					offsetY = -part[2];
					break;
				case 6:
					offsetY = -part[3];
					break;
				default:
					break;
				}
				// Codes 1, 3, 5 and 7 turn the part a quarter, so its width and height swap.
				int turned = framePart[3] == 1 || framePart[3] == 3 || framePart[3] == 5 || framePart[3] == 7 ? 1 : 0;
				if (framePart[1] + offsetX < minX)
					minX = (short)(framePart[1] + offsetX);
				if (framePart[2] + offsetY < minY)
					minY = (short)(framePart[2] + offsetY);
				// part[2 + turned] and part[3 - turned] pick the horizontal and vertical extents:
				// a 16 by 8 part with code 1 spans 8 across and 16 down.
				if (framePart[1] + part[2 + turned] + offsetX > maxX)
					maxX = framePart[1] + part[2 + turned] + offsetX;
				if (framePart[2] + part[3 - turned] + offsetY > maxY)
					maxY = framePart[2] + part[3 - turned] + offsetY;
			}
			animation.frameBounds[i][0] = (maxX - minX);
			animation.frameBounds[i][1] = (maxY - minY);
		}
	}

	private final byte echoByte(byte value)
	{
		return value;
	}
}
