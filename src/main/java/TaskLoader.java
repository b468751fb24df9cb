/**
 * Parses the task text into the static tasks array: a total count, a main-task count, then for
 * each task a name, a state number and an optional kill-requirement list. Each task is stored in
 * an ItemEntry indexed by its position; the first mainTaskCount entries are marked main through
 * selected and the rest count as side tasks.
 */
public class TaskLoader {

    public static ItemEntry[] tasks;
    public static int mainTaskCount;
    public static int sideTaskCount;

    public static void loadTasks() {
        String data = GameController.gameCanvas.readText("/option/task.txt");
        int index = data.indexOf("=", data.indexOf("@count", 0));
        int totalTasks = Integer.parseInt(data.substring(index + 1, data.indexOf("\r\n", index)));
        tasks = new ItemEntry[totalTasks];
        // Each search starts from the current index, so fields must appear in file order.
        index = data.indexOf("=", data.indexOf("@maincount", index));
        mainTaskCount = Integer.parseInt(data.substring(index + 1, data.indexOf("\r\n", index)));
        sideTaskCount = totalTasks - mainTaskCount;
        boolean isMain = true;
        for (int i = 0; i < totalTasks; i++) {
            ItemEntry task;
            String name;
            int state;
            int[] killRequirements = null;
            // Tasks from index mainTaskCount onward are side tasks.
            if (mainTaskCount == i) {
                isMain = false;
            }
            index = data.indexOf("=", data.indexOf("@task", index));
            name = data.substring(index + 1, data.indexOf("|", index));
            index = data.indexOf("=", data.indexOf("@sw", index));
            state = Integer.parseInt(data.substring(index + 1, data.indexOf("|", index)));
            // "@km" belongs to this task only if it comes before the next "@task"
            if (data.indexOf("@km", index) != -1 && data.indexOf("@km", index) < data.indexOf("@task", index) || data.indexOf("@km", index) != -1 && data.indexOf("@task", index) == -1) {
                // The list text runs from just after "@km=" up to the next "|".
                index = data.indexOf("@km=", index);
                killRequirements = GfxUtil.parseIntList(data.substring(index + 4, data.indexOf("|", index)), 2);
            }
            task = new ItemEntry();
            task.slotIndex = i;
            task.selected = isMain;
            task.visible = false;
            task.label = name;
            task.state = state;
            task.childIds = killRequirements;
            tasks[i] = task;
        }
    }
}
