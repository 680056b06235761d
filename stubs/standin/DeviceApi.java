/*
 * Stand-in for the cloud server: the device list endpoint (device/get_info), and the seeding of an
 * account with groups and devices for a test or a run. See CloudServer.
 */
package standin;

public class DeviceApi {
	/** The wifi types (mname) the app tells devices apart by: the purifier's, and an air conditioner's. */
	public static final String PURIFIER = "01c12002400081084040000000000000";
	public static final String AC = "00000000000000008080000000041410";

	private static int groupIds;

	static void register(CloudServer server) {
		server.onSession("device/get_info", request -> {
			StringBuilder classes = new StringBuilder();
			for (CloudServer.Group g : request.account.groups) {
				// The group's id and name come before its devices: the app names each device's group at </dev>.
				classes.append("<class>").append(CloudServer.el("id", g.id)).append(CloudServer.el("name", g.name));
				for (CloudServer.Device d : g.devices) {
					classes.append("<dev>").append(CloudServer.el("id", d.mac)).append(CloudServer.el("name", d.name))
							.append(CloudServer.el("city", d.city)).append(CloudServer.el("tname", d.tname))
							.append(CloudServer.el("mname", d.mname)).append(CloudServer.el("online", d.online ? "1" : "0"))
							.append("</dev>");
				}
				classes.append("</class>");
			}
			return CloudServer.ok(classes.toString());
		});
	}

	/**
	 * Seeds an account (registered if absent, with this password) with a new group holding one air
	 * conditioner per mac, each online; returns the group, to which addDevice can add more.
	 */
	public static synchronized CloudServer.Group seed(CloudServer server, String user, String pass, String groupName,
			String... acMacs) {
		CloudServer.Account account = AccountApi.addAccount(server, user, pass);
		CloudServer.Group group = new CloudServer.Group();
		group.id = "G" + (++groupIds);
		group.name = groupName;
		synchronized (server) {
			account.groups.add(group);
		}
		for (String mac : acMacs) {
			addDevice(server, group, mac, "AC " + mac.substring(Math.max(0, mac.length() - 4)), AC);
		}
		return group;
	}

	/** Adds an online device (mname AC or PURIFIER) to a group. */
	public static CloudServer.Device addDevice(CloudServer server, CloudServer.Group group, String mac, String name,
			String mname) {
		CloudServer.Device d = new CloudServer.Device();
		d.mac = mac;
		d.name = name;
		d.city = "101010100";
		d.tname = PURIFIER.equals(mname) ? "PURIFIER" : "AC";
		d.mname = mname;
		synchronized (server) {
			group.devices.add(d);
		}
		return d;
	}
}
