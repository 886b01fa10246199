// Stand-in for the device SDK's co.veygo.platform.MediaPlayer: setupDrm only records and prints the
// DRM info; nothing is decrypted.
package co.veygo.platform;

public class MediaPlayer {

	private static MediaPlayerDrmInfo drmInfo;

	public static void setupDrm(MediaPlayerDrmInfo info) {
		drmInfo = info;
		System.out.println("MediaPlayer: DRM set up with " + drmInfo);
	}
}
