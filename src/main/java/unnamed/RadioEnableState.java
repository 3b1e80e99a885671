package unnamed;

/**
 * Which radios the positioning may use: Bluetooth, Wi-Fi at 2.4 GHz and Wi-Fi at 5 GHz. Wi-Fi
 * counts as enabled when either band is on.
 */
public final class RadioEnableState {

	public OnOffState bluetoothEnableState;
	public SwitchState wifi2p4GHzEnableState;
	public PowerState wifi5GHzEnableState;

	public RadioEnableState(OnOffState bluetoothEnableState, SwitchState wifi2p4GHzEnableState,
			PowerState wifi5GHzEnableState) {
		this.bluetoothEnableState = bluetoothEnableState;
		this.wifi2p4GHzEnableState = wifi2p4GHzEnableState;
		this.wifi5GHzEnableState = wifi5GHzEnableState;
	}

	public final boolean isWifiEnabled() {
		return SwitchState.ON.equals(wifi2p4GHzEnableState) || PowerState.ON.equals(wifi5GHzEnableState);
	}

	public final boolean isBluetoothEnabled() {
		return OnOffState.ON.equals(bluetoothEnableState);
	}

	@Override
	public final String toString() {
		return "RadioEnableState [bluetoothEnableState=" + bluetoothEnableState
				+ ", wifi2p4GHzEnableState=" + wifi2p4GHzEnableState
				+ ", wifi5GHzEnableState=" + wifi5GHzEnableState + "]";
	}
}
