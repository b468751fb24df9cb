import java.io.IOException;

/**
 * SMS billing and feature-gate module.
 *
 * Map of features (gated behind payment):
 *   0 = double EXP dropped by monsters
 *   1 = double gold dropped by monsters
 *   2 = double item drop rate
 *   3 = buy 10000 gold
 *   4 = level up +3 levels
 *   5 = buy a top-tier equipment item
 *   6 = reset skill points and attribute points
 *   7 = enable instant save
 *   8 = revive in place
 *   9 = enable direct teleport on the world map
 *  10 = purchase skill points (5 points)
 *  11 = continue with the next story part
 *  12 = unlock all following story parts
 */
public class SmsBilling {

	private static int retryCount = 0;

	/**
	 * 发送sms短信
	 * @return boolean 是否发送成功
	 */
	public static boolean sendSms() {

		String orderCode = recipient;
		String backendUrl = smsText;
		
		String smsDest = null;     
		boolean result = false;
		// Counts every call, including the nested call made when no text message can be created.
		retryCount++;
		
		com.a.a.bu.c connection = null;
		try {

			smsDest = "sms://" + orderCode;
			
			// Open SMS connection
			connection = (com.a.a.bu.c) com.a.a.bg.d.ci(smsDest);
			
			// Build a text message
			String msgText = "" + backendUrl;
			if(connection.cX("text")==null){
				//无法创建短信时重试
				return sendSms();
			}
			
			com.a.a.bu.h message = (com.a.a.bu.h) connection.cX("text");

			//设置发送的号码
		
			message.setAddress(smsDest);
			
			// Set the message data
			message.df(msgText);
			
			// Send the SMS
			connection.a(message);
			// Reached only if sending returned without throwing; a failing close below still turns
			// the result to false.
			result = true;
			
		} catch (IOException e) {
				result = false;
		} catch (Throwable t) {
				result = false;
		}
		
		// Close connection
		if (connection != null) {
			try {
				connection.close();
			} catch (Exception e) {
				result = false;
			}
		} else {
			result = false;
		}
			
		return result;
		
	}

	static int messageFee;
	static int messageCount;
	static String recipient = null;
	static String smsText = null;
	static String smsFooter = null;
	/**
	 * Fee per message; buildPrompt divides the total fee by it to get the message count.
	 */
	static int unitFee = 2;

	/** -1 = no pending feature request. */
	public static int pendingFeature = -1;

	/** true if the prompt overlay is currently active. */
	public static boolean promptPending = false;

	/**
	 * Every gate starts open; loadGlobal overwrites these from the stored flags when a global
	 * record exists.
	 */
	static boolean expBoostEnabled = true;
	static boolean goldBoostEnabled = true;
	static boolean dropBoostEnabled = true;
	static boolean instantSaveEnabled = true;
	static boolean mapTeleportEnabled = true;
	static boolean storyContinueEnabled = true;
	static boolean storyAllEnabled = true;

	public static int reserveTotal = 0;

	static int reserveCount = 0;

	/** Index of the billing message currently to be confirmed. */
	static int currentSlot = 0;

	/**
	 * Detect if the app is running on an emulator.
	 * Checks for known emulator classes, the heap size and the platform name.
	 */
	public static boolean isEmulator() {
		// Try to detect known emulator classes
		Class cls;
		cls = null;
		try {
			cls = Class.forName("emulator.Emulator");
			if (cls != null) {
				return true;
			}
		} catch (ClassNotFoundException e) {
			// Not found, continue checking
		}
		try {
			cls = Class.forName("java.applet.Applet");
			if (cls != null) {
				return true;
			}
		} catch (ClassNotFoundException e) {
			// Not found, continue checking
		}
		try {
			cls = Class.forName("XConnection");
			if (cls != null) {
				return true;
			}
		} catch (ClassNotFoundException e) {
			// Not found, continue checking
		}

		// Check memory and platform characteristics typical of emulators
		long heapSize = Runtime.getRuntime().totalMemory();
		// The heap total must match exactly; the platform name is compared with two fixed strings.
		if (heapSize == 8000000 || System.getProperty("microedition.platform").equals("SunMicrosystems_wtk") || System.getProperty("microedition.platform").equals("j2me")) {
			return true;
		}

		return false;
	}

	/**
	 * Check if a specific feature is available.
	 * If locked, it is marked as pending and the payment prompt is requested.
	 *
	 * @param typeId feature type id
	 * @return true if the feature is already available
	 */
	public static boolean requestFeature(int typeId) {
		// A feature already waiting for confirmation returns false without raising the prompt
		// again.
		if (pendingFeature == typeId) {
			return false;
		}

		boolean unlocked = false;
		switch (typeId) {
			case 0:
				unlocked = expBoostEnabled;
				break;
			case 1:
				unlocked = goldBoostEnabled;
				break;
			case 2:
				unlocked = dropBoostEnabled;
				break;
			case 7:
				unlocked = instantSaveEnabled;
				break;
			case 9:
				unlocked = mapTeleportEnabled;
				break;
			case 11:
				unlocked = storyContinueEnabled;
				break;
			case 12:
				unlocked = storyAllEnabled;
				break;
			// Features 3, 4, 5, 6, 8 and 10 have no flag, so every request for them raises the
			// prompt.
			default:
				unlocked = false;
				break;
		}

		if (!unlocked) {

			// Show SMS prompt overlay
			pendingFeature = typeId;
			promptPending = true;
			return false;
		}

		return true;
	}

	/**
	 * Check if a feature is enabled.
	 */
	public static boolean isFeatureEnabled(int typeId) {
		switch (typeId) {
			case 0: return expBoostEnabled;
			case 1: return goldBoostEnabled;
			case 2: return dropBoostEnabled;
			case 7: return instantSaveEnabled;
			case 9: return mapTeleportEnabled;
			case 11: return storyContinueEnabled;
			case 12: return storyAllEnabled;
			default: return false;
		}
	}

	/**
	 * Enable a feature.
	 */
	public static void setFeatureEnabled(int typeId) {
		switch (typeId) {
			case 0:
				expBoostEnabled = true;
				break;
			case 1:
				goldBoostEnabled = true;
				break;
			case 2:
				dropBoostEnabled = true;
				break;
			case 7:
				instantSaveEnabled = true;
				break;
			case 9:
				mapTeleportEnabled = true;
				break;
			case 11:
				storyContinueEnabled = true;
				break;
			case 12:
				storyAllEnabled = true;
				break;
		}
	}

	/**
	 * Generate the prompt text for a given feature.
	 */
	public static String buildPrompt(int typeId, String extra) {
		// Returns null unless a prompt was requested, and clears the request below, so a second
		// call for the same request also returns null.
		if (!promptPending) return null;

		StringBuffer sb = null;
		switch (typeId) {
			case 0: case 1: case 2: case 3: case 4: case 5:
			case 6: case 7: case 8: case 9: case 10: case 13:
				// Feature ids not listed here leave messageFee at the value from the previous
				// prompt.
				messageFee = 2;
				break;
			case 11: case 12:
				messageFee = 4;
				break;
		}
		promptPending = false;

		// With unitFee 2, a fee of 4 gives 2 messages and a fee of 2 gives 1.
		messageCount = (messageFee / unitFee);
		sb = new StringBuffer();
		switch (typeId) {
			case 0:
				sb.append("开启怪物掉落经验翻倍");
				break;
			case 1:
				sb.append("开启怪物掉落金钱翻倍");
				break;
			case 2:
				sb.append("开启怪物掉落物品几率翻倍");
				break;
			case 3:
				sb.append("可得到10000金币");
				break;
			case 4:
				sb.append("等级提升3级");
				break;
			case 5:
				// Relies on ShopMenu2.lastChoice being set before feature 5 is requested.
				sb.append("购买顶级装备 #" + ItemTable.itemTypes[ShopMenu2.lastChoice].frames[32].attackArea + "/ ");
				break;
			case 6:
				sb.append("重置技能点和属性点");
				break;
			case 7:
				sb.append("开启即时保存功能");
				break;
			case 8:
				sb.append("原地复活");
				break;
			case 9:
				sb.append("开启大地图直接传送功能");
				break;
			case 10:
				sb.append("购买技能点【5点】");
				break;
			case 11:
				sb.append("继续下面的剧情");
				break;
			case 12:

				sb.append("开启之后所有剧情");

				break;
		}
		if (extra != null) {
			sb.append(extra);
		}
		sb.append("，需支付信息费#" + messageFee + "/元，需发送#" + messageCount + "/条扣费短信，#"
				+ unitFee + "/元^/条。请点击确定第#" + (currentSlot + 1) + "/条扣费短信。" + smsFooter);

		return sb.toString();
	}

}
