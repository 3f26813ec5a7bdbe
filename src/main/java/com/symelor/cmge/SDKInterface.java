/*
 * Connects the Unity game to the TorsaTo SDK for init, login, account switch, logout, exit,
 * payment and role reporting. Listeners are registered only inside init(), so SDK results reach
 * Unity only after init() has run. Login results pass through the static temp fields. An account
 * switch fills those fields, and the next login() replays them instead of opening the SDK login.
 * Role data is read from IDKInterface's static fields whenever IDKInterface reports an event
 * through setUserInfo.
 */
package com.symelor.cmge;

import android.app.Activity;
import android.util.Log;

import com.symelor.IDKInterface;
import com.torsato.TorsaTo;
import com.torsato.bean.OrderInfo;
import com.torsato.bean.RoleInfo;
import com.torsato.bean.UserInfo;
import com.torsato.listener.IExitListener;
import com.torsato.listener.IInitListener;
import com.torsato.listener.ILoginListener;
import com.torsato.listener.ILogoutListener;
import com.torsato.listener.IPayListener;
import com.torsato.listener.ISwitchAccountListener;
import com.unity3d.player.UnityPlayer;

/**
 * Bridges Unity and TorsaTo. SDK calls are posted to the UI thread, and results reach Unity
 * through the "SdkHandler" object.
 */
public class SDKInterface {
	/**
	 * The Unity GameObject that receives every SendMessage call.
	 */
	private static final String handler = "SdkHandler";
	
	/**
	 * productId and productKey are passed to the SDK's init call.
	 */
	static String productId = "YOUR_PRODUCT_ID";
	static String productKey = "YOUR_PRODUCT_KEY";
	static String callbackKey = "YOUR_CALLBACK_KEY";

	/**
	 * Cache for one account's uid, token and third-channel id. An account switch sets it, and
	 * login() or a login success sends and clears it. Every failure, cancel, logout and exit also
	 * clears it.
	 */
	static String tempUid = null;
	static String tempToken = null;
	static String tempThirdChannelId = null;
	/**
	 * Set true after a login or switch succeeds. Set false on logout, on exit success and in
	 * showPlayerCenter.
	 */
	public static boolean isLogin = false;

	/**
	 * Written only by BindRoleId and onUserInfo. The SDK reports read IDKInterface's fields
	 * instead.
	 */
	static int _roleId;
	static int _serverId;
	static String roleName;

	/**
	 * Always returns false right away. The exit itself runs later on the UI thread.
	 */
	public static boolean exit() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (TorsaTo.getInstance().isChannelHasExitDialog()) {
					TorsaTo.getInstance().exit(UnityPlayer.currentActivity);
				} else {
					TorsaTo.getInstance().exit(UnityPlayer.currentActivity);
				}
			}
		});
		return false;
	}

	public static void SendMessage(String funName, String mesage) {
		UnityPlayer.UnitySendMessage(handler, funName, mesage);
	}

	/**
	 * The cp order id and the extra params both take extra. Role data is read from IDKInterface
	 * when the runnable runs, not when pay is called.
	 */
	public static void pay(final String serverId, final String itemName, final int count, final int priceCent, final String extra) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.setCpOrderId(extra);
				String goodsId = SDKInterface.getGoodsID(itemName, priceCent);
				orderInfo.setGoodsId(goodsId);
				orderInfo.setGoodsDesc(itemName);
				orderInfo.setExtraParams(extra);
				RoleInfo roleInfo = new RoleInfo();
				roleInfo.setServerId(String.valueOf(IDKInterface._serverID));
				roleInfo.setServerName(IDKInterface._serverName);
				roleInfo.setRoleId(String.valueOf(IDKInterface._roleID));
				roleInfo.setRoleName(IDKInterface._roleName);
				roleInfo.setRoleLevel(String.valueOf(IDKInterface._roleLevel));
				roleInfo.setVipLevel(String.valueOf(IDKInterface._vipLevel));
				roleInfo.setRoleBalance(String.valueOf(IDKInterface._roleBALANCE));
				roleInfo.setPartyName(IDKInterface._teamName);
				TorsaTo.getInstance().pay(UnityPlayer.currentActivity, orderInfo, roleInfo);
			}
		});
	}

	/**
	 * Matches the item name exactly. priceCent matters only for the three items that come in
	 * several price tiers. Any name or price not listed returns "-1".
	 */
	static String getGoodsID(String goodsName, int priceCent) {
		String goodsid = "-1";
		if (goodsName.equals("月卡")) {
			goodsid = "9";
		} else if (goodsName.equals("季度至尊卡")) {
			goodsid = "18";
		} else if (goodsName.equals("永久至尊卡")) {
			goodsid = "19";
		} else if (goodsName.equals("银钥匙")) {
			goodsid = "20";
		} else if (goodsName.equals("金钥匙")) {
			goodsid = "21";
		} else if (goodsName.equals("新兵礼包")) {
			goodsid = "22";
		} else if (goodsName.equals("进阶礼包")) {
			goodsid = "23";
		} else if (goodsName.equals("月度礼包")) {
			goodsid = "24";
		} else if (goodsName.equals("尊享礼包")) {
			goodsid = "25";
		} else if (goodsName.equals("通行证小")) {
			goodsid = "301";
		} else if (goodsName.equals("通行证中")) {
			goodsid = "302";
		} else if (goodsName.equals("通行证大")) {
			goodsid = "303";
		} else if (goodsName.equals("通行证小打折")) {
			goodsid = "304";
		} else if (goodsName.equals("通行证中打折")) {
			goodsid = "305";
		} else if (goodsName.equals("通行证大打折")) {
			// 10800 gives "306", 11300 gives "309" and 11800 gives "310". Any other price leaves
			// "-1".
			switch (priceCent) {
			case 10800:			
				goodsid = "306";
				break;
			case 11300:					
				goodsid = "309";
				break;
			case 11800:					
				goodsid = "310";
				break;
			}
		} else if (goodsName.equals("通行证直购1元")) {
			goodsid = "307";
		} else if (goodsName.equals("通行证直购6元")) {
			goodsid = "308";
		} else if (goodsName.equals("钻石")) {
			// Example: "钻石" at 3000 returns "2". At 500 no case matches, so the result is "-1".
			switch (priceCent) {
			case 600:				
				goodsid = "1";
				break;
			case 3000:					
				goodsid = "2";
				break;
			case 7800:					
				goodsid = "3";
				break;
			case 12800:					
				goodsid = "4";
				break;
			case 21800:					
				goodsid = "5";
				break;				
			case 32800:					
				goodsid = "6";
				break;
			case 51800:				
				goodsid = "7";
				break;
			case 99800:					
				goodsid = "8";
				break;
			}					
		} else if (goodsName.equals("生存点券")) {
			// Uses the same eight price tiers as the item above, mapped to "10" through "17".
			switch (priceCent) {
			case 600:					
				goodsid = "10";
				break;
			case 3000:					
				goodsid = "11";
				break;
			case 7800:					
				goodsid = "12";
				break;
			case 12800:					
				goodsid = "13";
				break;
			case 21800:					
				goodsid = "14";
				break;
			case 32800:					
				goodsid = "15";
				break;
			case 51800:					
				goodsid = "16";
				break;
			case 99800:					
				goodsid = "17";
				break;
			}
		}
		return goodsid;
	}

	public static String getPlatform() {
		return "$hero";
	}

	public static String getChannelId() {
		// Concatenating with "" turns the SDK's return value into a String.
		return TorsaTo.getInstance().getThirdChannelId() + "";
	}

	public static void init(Activity ctx) {
	}

	/**
	 * Posts to the UI thread. Listeners are set first, then the SDK is initialised.
	 */
	public static void init() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TorsaTo.getInstance().setInitListener(new IInitListener() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onFailed(String message) {
						// Init failure calls init() again. That posts a new runnable and registers
						// every listener again.
						SDKInterface.init();
					}
				});
				TorsaTo.getInstance().init(UnityPlayer.currentActivity, productId, productKey);
				// Registers setUserInfo, so role events from IDKInterface reach the SDK reporting
				// methods below.
				IDKInterface.IDK_SDK_Interface(setUserInfo);
				TorsaTo.getInstance().setExitListener(new IExitListener() {
					@Override
					public void onSuccess() {
						TorsaTo.getInstance().logout(UnityPlayer.currentActivity);
					}

					@Override
					public void onFailed(String message) {
					}
				});
				TorsaTo.getInstance().setLoginListener(new ILoginListener() {
					@Override
					public void onSuccess(UserInfo userInfo) {
						Log.e("LoginListener:", "uid:" + userInfo.getUid() + " Username:" + userInfo.getUsername()
								+ " ChannelId:" + TorsaTo.getInstance().getChannelId());
						// The null checks let values cached by an account switch win over the
						// userInfo of this login.
						if (tempUid == null) {
							tempUid = userInfo.getUid();
						}

						if (tempToken == null) {
							tempToken = userInfo.getToken();
						}

						if (tempThirdChannelId == null) {
							tempThirdChannelId = String.valueOf(TorsaTo.getInstance().getThirdChannelId());
						}

						// Unity receives the uid, then the token, then the third-channel id, in
						// that order.
						SendMessage("setUserName", tempUid);
						SendMessage("onLoginSuccess", tempToken);
						SendMessage("setExtInfo", tempThirdChannelId);
						SDKInterface.isLogin = true;
						// Clearing the cache makes the next login() open the SDK login instead of
						// replaying.
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
					}

					@Override
					public void onFailed(String message) {
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
						// Failure and cancel both ask for login again at once, so the login prompt
						// returns until it succeeds.
						SDKInterface.login();
					}

					@Override
					public void onCancel() {
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
						SDKInterface.login();
					}
				});
				TorsaTo.getInstance().setSwitchAccountListener(new ISwitchAccountListener() {
					@Override
					public void onSuccess(UserInfo userInfo) {
						// The switched account is cached, not sent. GoInitializer restarts the
						// game, and its next login() call replays these values. A later switch
						// replaces them.
						tempUid = userInfo.getUid();
						tempToken = userInfo.getToken();
						tempThirdChannelId = String.valueOf(TorsaTo.getInstance().getThirdChannelId());
						SendMessage("GoInitializer", "");
						SDKInterface.isLogin = true;
					}

					@Override
					public void onFailed(String message) {
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
					}

					@Override
					public void onCancel() {
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
					}
				});
				TorsaTo.getInstance().setLogoutListener(new ILogoutListener() {
					@Override
					public void onSuccess() {
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
						// After a successful logout, Unity is sent GoInitializer and the state is
						// marked logged out.
						SendMessage("GoInitializer", "");
						SDKInterface.isLogin = false;
					}

					@Override
					public void onFailed(String message) {
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
					}
				});
				// Payment results are not forwarded to Unity.
				TorsaTo.getInstance().setPayListener(new IPayListener() {
					@Override
					public void onSuccess(String sdkOrderId, String cpOrderId, String extraParams) {

					}

					@Override
					public void onCancel(String cpOrderId) {

					}

					@Override
					public void onFailed(String cpOrderId, String message) {

					}
				});
				// On exit success the cache is cleared, the state is marked logged out and the
				// current Unity activity is finished.
				TorsaTo.getInstance().setExitListener(new IExitListener() {
					@Override
					public void onSuccess() {
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
						SDKInterface.isLogin = false;
						UnityPlayer.currentActivity.finish();
					}

					@Override
					public void onFailed(String message) {
						tempUid = null;
						tempToken = null;
						tempThirdChannelId = null;
					}
				});
			}
		});
	}

	public static void login() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Replays the cache only when all three values are set. A partly filled cache
				// falls through to the SDK login.
				if (tempUid != null && tempToken != null && tempThirdChannelId != null) {
					SendMessage("setUserName", tempUid);
					SendMessage("onLoginSuccess", tempToken);
					// Sends the SDK's current third-channel id, not the cached tempThirdChannelId.
					SendMessage("setExtInfo", String.valueOf(TorsaTo.getInstance().getThirdChannelId()));
					SDKInterface.isLogin = true;
					tempUid = null;
					tempToken = null;
					tempThirdChannelId = null;
				} else {
					TorsaTo.getInstance().login(UnityPlayer.currentActivity);
				}
			}
		});
	}

	public static void showPlayerCenter() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Sends GoInitializer without waiting for the logout result. If the SDK then
				// reports logout success, the logout listener sends it again.
				TorsaTo.getInstance().logout(UnityPlayer.currentActivity);
				SendMessage("GoInitializer", "");
				SDKInterface.isLogin = false;
			}
		});
	};

	public static int playerCenterType() {
		return 1;
	}

	public static void onStartMainUI() {
	}

	public static void onLeaveMainUI() {
	}

	public static void onUserInfo(int userId, String userName, final String roleName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SDKInterface.roleName = roleName;			
			}
		});
	}

	public static void BindRoleId(int currentRoleId, int currentServerId) {
		_roleId = currentRoleId;
		_serverId = currentServerId;
	}

	public static void BindRoleId(int currentRoleId, String currentRoleName, String currentServer, int currentServerId, int serverState, String zoneName, int fameNumber, String organName) {

	}

	public static void onBack() {
	};

	/**
	 * Checks are made in order with contains. An event string holding both "enterServer" and
	 * "levelUp" triggers only SetGameRoleInfo.
	 */
	public static IDKInterface.CallbackListener setUserInfo = new IDKInterface.CallbackListener() {
		@Override
		public void callback(String event) {	
			if(event.contains("enterServer")){
				SetGameRoleInfo();
			}else if(event.contains("levelUp")){
				RoleLevelUp();
			}else if(event.contains("createRole")){
				CreateRole();
			}
		}
	};

	static void SetGameRoleInfo() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RoleInfo roleInfo = new RoleInfo();
				roleInfo.setRoleId(String.valueOf(IDKInterface._roleID));
				roleInfo.setRoleName(IDKInterface._roleName);
				roleInfo.setServerId(String.valueOf(IDKInterface._serverID));
				roleInfo.setServerName(IDKInterface._serverName);
				roleInfo.setRoleLevel(String.valueOf(IDKInterface._roleLevel));
				roleInfo.setVipLevel(String.valueOf(IDKInterface._vipLevel));
				roleInfo.setRoleBalance(String.valueOf(IDKInterface._roleBALANCE));
				roleInfo.setPartyName(IDKInterface._teamName);
				// The create time is the current time in whole seconds since the epoch:
				// milliseconds divided by 1000.
				roleInfo.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
				// The remaining role fields are fixed at "0", and the friend list is null.
				roleInfo.setPartyId("0");
				roleInfo.setRoleGender("0");
				roleInfo.setRolePower("0");
				roleInfo.setPartyRoleId("0");
				roleInfo.setPartyRoleName("0");
				roleInfo.setProfessionId("0");
				roleInfo.setProfession("0");
				roleInfo.setFriendList(null);
				TorsaTo.getInstance().enterGame(UnityPlayer.currentActivity, roleInfo);
			}
		});

	}

	static void CreateRole() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RoleInfo roleInfo = new RoleInfo();
				roleInfo.setRoleId(String.valueOf(IDKInterface._roleID));
				roleInfo.setRoleName(String.valueOf(IDKInterface._roleName));
				roleInfo.setServerId(String.valueOf(IDKInterface._serverID));
				roleInfo.setServerName(String.valueOf(IDKInterface._serverName));
				roleInfo.setRoleLevel(String.valueOf(IDKInterface._roleLevel));
				roleInfo.setVipLevel(String.valueOf(IDKInterface._vipLevel));
				roleInfo.setRoleBalance(String.valueOf(IDKInterface._roleBALANCE));
				roleInfo.setPartyName(String.valueOf(IDKInterface._teamName));
				roleInfo.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
				TorsaTo.getInstance().createNewRole(UnityPlayer.currentActivity, roleInfo);
			}
		});
	}

	/**
	 * Unlike the other reporting methods, this one runs on the caller's thread without posting to
	 * the UI thread.
	 */
	static void RoleLevelUp() {
		RoleInfo roleInfo = new RoleInfo();
		roleInfo.setRoleId(String.valueOf(IDKInterface._roleID));
		roleInfo.setRoleName(IDKInterface._roleName);
		roleInfo.setServerId(String.valueOf(IDKInterface._serverID));
		roleInfo.setServerName(IDKInterface._serverName);
		roleInfo.setRoleLevel(String.valueOf(IDKInterface._roleLevel));
		roleInfo.setVipLevel(String.valueOf(IDKInterface._vipLevel));
		roleInfo.setRoleBalance(String.valueOf(IDKInterface._roleBALANCE));
		roleInfo.setPartyName(IDKInterface._teamName);
		roleInfo.setRoleCreateTime(String.valueOf(System.currentTimeMillis() / 1000));
		TorsaTo.getInstance().roleLevelUp(UnityPlayer.currentActivity, roleInfo);
	}
}
