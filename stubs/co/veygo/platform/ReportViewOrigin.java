// Stand-in for the device SDK's co.veygo.platform.ReportViewOrigin: where a viewing was started from.
package co.veygo.platform;

public enum ReportViewOrigin {
	LIVE, EPG, VOD
}
