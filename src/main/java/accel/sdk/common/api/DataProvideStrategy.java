/*
 * Subclasses get node and script data through the shared AccelContext. GameMasterCore.start asks
 * for node info before script info and also accepts null node info.
 */
package accel.sdk.common.api;

import androidx.annotation.NonNull;

/**
 * How the node and script data for the tunnel are got (see AccelDataStrategies).
 */
public abstract class DataProvideStrategy {

    @NonNull
    protected final AccelContext context;

    protected DataProvideStrategy(@NonNull AccelContext context) {
        this.context = context;
    }

    public abstract AccelNodes.NodeData getNodeInfo();

    public abstract byte[] getScriptInfo();
}
