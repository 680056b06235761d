/*
 * Stand-in for the cloud server: the endpoints of one area (see CloudServer).
 */
package standin;

class BindApi {
	static void register(CloudServer server) {
	}
}
