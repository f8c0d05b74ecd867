package accel.sdk.core.net;

/** The service a server entry belongs to; carries nothing that is read here. */
public class ServiceContext {
}
