/*
 * Stand-in for the cloud server: the endpoints of one area (see CloudServer).
 */
package standin;

class EnergyApi {
	static void register(CloudServer server) {
	}
}
