public class NpcLoader 
{
	static TextEntry[] npcs;

	public static void loadNpcs()
	{
		String text = GameController.gameCanvas.readText("/option/npc.txt");
		int position = text.indexOf("=", text.indexOf("@count"));
		
		// The count value ends at a CRLF line break rather than at a '|'.
		int count = Integer.parseInt(text.substring(position + 1, text.indexOf("\r\n", position)));

		npcs = new TextEntry[count];
		int index = 0;

		// Each search starts from the previous position, so the entries and their three fields
		// must appear in this order in the file.
		while(index < count) {
			position = text.indexOf("=", text.indexOf("@npc", position));
			String name = text.substring(position + 1, text.indexOf("|", position));
			position = text.indexOf("=", text.indexOf("@ani", position));
			int ani = Integer.parseInt(text.substring(position + 1, text.indexOf("|", position)));
			position = text.indexOf("=", text.indexOf("@imgHead", position));
			String head = text.substring(position + 1, text.indexOf("|", position));
			
			NpcLoader.npcs[index] = new TextEntry();
			NpcLoader.npcs[index].name = name;
			NpcLoader.npcs[index].count = ani;
			NpcLoader.npcs[index].value = head;
			++index;
		}
	}
}
