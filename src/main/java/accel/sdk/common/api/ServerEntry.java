/*
 * Bundles a server address string, its label and a portal address into public final fields that
 * are set once in the constructor.
 */
package accel.sdk.common.api;

import accel.sdk.core.net.ServiceContext;

public class ServerEntry {

    public final String address;
    public final String label;
    public final ServerAddress portal;

    public ServerEntry(String serverAddress, String serverLabel, ServerAddress   portalAddress, ServiceContext context) {
        this.address = serverAddress;
        this.label = serverLabel;
        this.portal = portalAddress;
    }

}
