package com.dorvofen.location;

/**
 * Why a location provider cannot deliver updates: 7 Wi-Fi not enabled, 8 error while loading the
 * map, 100 Bluetooth not enabled, 102 mock locations not allowed.
 */
public class PwLocationUpdateResult {

    private final int mCode;

    public PwLocationUpdateResult(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
