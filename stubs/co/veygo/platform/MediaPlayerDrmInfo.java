// Stand-in for the device SDK's co.veygo.platform.MediaPlayerDrmInfo: the values the DRM client
// is set up with.
package co.veygo.platform;

public class MediaPlayerDrmInfo {

	private final String mac;
	private final String server;
	private final String operator;
	private final String nativeLibraryDir;
	private final String cacheDir;
	private final boolean enabled;

	public MediaPlayerDrmInfo(String mac, String server, String operator, String nativeLibraryDir, String cacheDir, boolean enabled) {
		this.mac = mac;
		this.server = server;
		this.operator = operator;
		this.nativeLibraryDir = nativeLibraryDir;
		this.cacheDir = cacheDir;
		this.enabled = enabled;
	}

	public String getMac() {
		return mac;
	}

	@Override
	public String toString() {
		return "mac=" + mac + " server=" + server + " operator=" + operator + " libs=" + nativeLibraryDir + " cache=" + cacheDir + " " + enabled;
	}
}
