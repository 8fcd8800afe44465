// Stand-in for the GooLink P2P tunnel SDK (com.example.gooanliansdk), written from the app's calls: no tunnel is made here, so none is destroyed and no callback comes.
package com.example.gooanliansdk;

public class GooLinkClient {

	/** Told the outcome of a tunnel to the device with push id uid; netMode 1 is direct, 2 relayed. */
	public interface GooLinkCallBack {
		void onCreateCallBack(String uid, int localPort, int netMode);
	}

	private GooLinkClient() {
	}

	/** Closes the tunnel to the device uid; with no tunnels here there is nothing to close. */
	public static void destroyByUID(String uid) {
	}
}
