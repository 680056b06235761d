/*
 * Stand-in for the cloud server: the endpoints of one area (see CloudServer).
 */
package standin;

class SettingsApi {
	static void register(CloudServer server) {
	}
}
