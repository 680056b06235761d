/*
 * Stand-in for the cloud server: the endpoints of binding and device management (device/dev_bind,
 * device/dev_unbind, airconditioner/update_macname). See CloudServer.
 *
 * The bound devices are CloudServer's Account/Group/Device state, so device/get_info lists a device
 * as soon as it is bound. A device is bound to one account at a time; binding it again to the same
 * account moves it into the group named and gives it the new name. A group is named in dev_bind by
 * its id, or, with no id, by its name: an existing group of that name, else a new one; no id and no
 * name is the default group (id ""). A group left without devices by an unbind is dropped.
 */
package standin;

public class BindApi {
	/** The most devices one account may bind (the app stops at this many too). */
	public static final int MAX_DEVICES = 16;
	/** Group names are limited to this many characters (as device/change_class does). */
	private static final int MAX_CLASS_NAME = 20;

	private static int classIds;

	static void register(final CloudServer server) {
		server.onSession("device/dev_bind", request -> {
			CloudServer.Account account = request.account;
			Xml dev = request.xml.find("dev");
			Xml cls = request.xml.find("class");
			if (dev == null) {
				return CloudServer.error("ERROR_NULL");
			}
			String mac = dev.get("id");
			String name = dev.get("name");
			String mname = dev.get("mname");
			String city = dev.get("city");
			if (mac.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			if (name.isEmpty()) {
				return CloudServer.error("ERROR_DEV_NAME_NULL");
			}
			if (mname.isEmpty() || dev.get("type").isEmpty()) {
				return CloudServer.error("ERROR_MODAL_NULL");
			}
			if (city.isEmpty()) {
				return CloudServer.error("ERROR_CITY_NULL");
			}
			for (CloudServer.Account other : server.accounts.values()) {
				if (other != account && other.device(mac) != null) {
					return CloudServer.error("ERROR_DEV_ALREADY_BIND");
				}
			}
			CloudServer.Device device = account.device(mac);
			if (device == null && count(account) >= MAX_DEVICES) {
				return CloudServer.error("ERROR_DEV_MORE");
			}
			String classId = cls == null ? "" : cls.get("id");
			String className = cls == null ? "" : cls.get("name");
			CloudServer.Group group;
			if (!classId.isEmpty()) {
				group = group(account, classId);
				if (group == null) {
					return CloudServer.error("ERROR_CLASS_ID");
				}
			} else {
				group = byName(account, className);
				if (group == null) {
					if (className.length() > MAX_CLASS_NAME) {
						return CloudServer.error("ERROR_CLS_NAME_LONG");
					}
					group = new CloudServer.Group();
					group.id = className.isEmpty() ? "" : "B" + (++classIds);
					group.name = className;
					account.groups.add(group);
				}
			}
			if (device == null) {
				device = new CloudServer.Device();
				device.mac = mac;
			}
			device.name = name;
			device.mname = mname;
			device.tname = DeviceApi.PURIFIER.equals(mname) ? "PURIFIER" : "AC";
			device.city = city;
			device.online = true;
			if (!group.devices.contains(device)) {
				remove(account, device);
				group.devices.add(device);
			}
			return CloudServer.ok();
		});
		server.onSession("device/dev_unbind", request -> {
			CloudServer.Account account = request.account;
			String mac = request.xml.get("mac");
			if (mac.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			CloudServer.Device device = account.device(mac);
			if (device == null) {
				return CloudServer.error("ERROR_BIND_NULL");
			}
			remove(account, device);
			return CloudServer.ok();
		});
		server.onSession("airconditioner/update_macname", request -> {
			CloudServer.Account account = request.account;
			String mac = request.xml.get("mac");
			String name = request.xml.get("upname");
			if (mac.isEmpty()) {
				return CloudServer.error("ERROR_MAC_NULL");
			}
			if (name.isEmpty()) {
				return CloudServer.error("ERROR_DEV_NAME_NULL");
			}
			CloudServer.Device device = account.device(mac);
			if (device == null) {
				return CloudServer.error("ERROR_DEV_NULL");
			}
			device.name = name;
			return CloudServer.ok();
		});
	}

	/** Takes the device out of its group, dropping the group if that leaves it empty. */
	private static void remove(CloudServer.Account account, CloudServer.Device device) {
		for (CloudServer.Group g : account.groups) {
			if (g.devices.remove(device)) {
				if (g.devices.isEmpty()) {
					account.groups.remove(g);
				}
				return;
			}
		}
	}

	private static CloudServer.Group group(CloudServer.Account account, String id) {
		for (CloudServer.Group g : account.groups) {
			if (g.id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	/** The group of this name; "" names the default group (id ""). */
	private static CloudServer.Group byName(CloudServer.Account account, String name) {
		for (CloudServer.Group g : account.groups) {
			if (name.isEmpty() ? g.id.isEmpty() : name.equals(g.name)) {
				return g;
			}
		}
		return null;
	}

	private static int count(CloudServer.Account account) {
		int n = 0;
		for (CloudServer.Group g : account.groups) {
			n += g.devices.size();
		}
		return n;
	}
}
