package com.zenribex.almrp.config;

/**
 * A configuration item known by a UUID, and by an internal id that is unique across the store.
 */
public abstract class SPUUIDConfigItem extends SPConfigItem {

    public abstract String getUuid();

    public abstract String getInternalId();
}
