package accel.sdk.core;

public class Logger2 extends accel.sdk.common.Logger2 {
}
