package com.rcplatform.apps.update;

/**
 * Stand-in for the maker's update check modes.
 */
public enum UpdateCheckMode {
    AUTO
}
