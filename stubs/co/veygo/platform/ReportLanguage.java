// Stand-in for the device SDK's co.veygo.platform.ReportLanguage: audio languages in usage reports.
package co.veygo.platform;

public enum ReportLanguage {
	ENGLISH, ARABIC, FRENCH
}
