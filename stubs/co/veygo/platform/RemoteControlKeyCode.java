// Stand-in for the device SDK's co.veygo.platform.RemoteControlKeyCode: the STB remote's keys.
package co.veygo.platform;

public enum RemoteControlKeyCode {
	ENTER, UP, DOWN, LEFT, RIGHT, MUTE, INFO, PORTAL, BACK, PAUSEPLAY, FASTFORWARD, FASTREWIND,
	RED, GREEN, YELLOW, BLUE,
	NUM0, NUM1, NUM2, NUM3, NUM4, NUM5, NUM6, NUM7, NUM8, NUM9
}
