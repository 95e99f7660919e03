/*
 * Describes one menu setting: its options, the index selected among them, and labels for its value
 * keys. The constructor turns display names into setting keys through a shared alias table and
 * translates each value key through the shared valueLabels map, keeping the key itself when no
 * label exists. The static maps are created lazily and shared by every instance.
 */
package camera.link;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MenuSetting {
	public final List options;
	public final int typeCode;
	public String name;
	public int selectedIndex;
	public static HashMap nameLookup;
	public final ArrayList translatedOptions;
	public static HashMap valueLabels; // maps option values to labels
	public static HashMap displayToKey; // maps display names such as "Resolution" to setting keys such as "MOVIE_SIZE"

	/**
	 * Fills the table on the first call and returns the same map afterwards; "Parking Record" maps
	 * to itself.
	 */
	public static Map getDisplayAliases() {
		if (displayToKey == null) {
			displayToKey = new HashMap();
			displayToKey.put("WDR", "MOVIE_WDR");
			displayToKey.put("Photo Size", "PHOTO_SIZE");
			displayToKey.put("Resolution", "MOVIE_SIZE");
			displayToKey.put("Looprecording", "MOVIE_CYCLIC_REC");
			displayToKey.put("Exposure", "EV");
			displayToKey.put("Motion Detection", "MOVIE_MOTION_DET");
			displayToKey.put("Record Audio", "MOVIE_AUDIO");
			displayToKey.put("Date Stamp", "MOVIE_DATEIMPRINT");
			displayToKey.put("Gsensor", "GSENSOR");
			displayToKey.put("Language", "LANGUAGE");
			displayToKey.put("TV Mode", "TV_MODE");
			displayToKey.put("Frequency", "FREQUENCY");
			displayToKey.put("Parking Monitor", "PARK_GUARD");
			displayToKey.put("Parking Record", "Parking Record");
		}
		return displayToKey;
	}
	public MenuSetting(int typeCode, String name, ArrayList options, ArrayList valueKeys) {
		String testName;
		this.name = "";
		this.selectedIndex = 0;
		int i;
		this.typeCode = typeCode;

		// map display names such as "Exposure" to setting keys such as "EV"
		if (getDisplayAliases().containsKey(name)) {
			// Example: "Exposure" becomes "EV", while a name missing from the table, such as
			// "Volume", is kept as given.
			this.name = (String)(getDisplayAliases().get(name));
		} else {
			this.name = name;
		}

		if (nameLookup == null)
			nameLookup = new HashMap();

		if (nameLookup.containsKey(this.name)) {
			if (nameLookup == null)
				nameLookup = new HashMap();
			testName = (String)(nameLookup.get(this.name));
		}

		this.options = options;

		if (valueKeys.size() == 2) { // two-state option
			if ((valueKeys.contains("ON") && valueKeys.contains("OFF"))
					|| (valueKeys.contains("1") && valueKeys.contains("0"))) {
			}
		}

		// translate value keys to labels
		if (valueLabels == null)
			valueLabels = new HashMap();

		// With an empty label table, keys ["ON","OFF"] produce the labels ["ON","OFF"] unchanged.
		HashMap tempValueLabels = valueLabels;
		ArrayList tempValues = new ArrayList();
		for (i = 0; i < valueKeys.size(); i++) {
			String s = (String)(tempValueLabels.get(valueKeys.get(i)));
			if (s == null)
				s = (String)(valueKeys.get(i)); // fallback: use literal if no translation
			tempValues.add(s);
		}
		// Index-aligned with valueKeys, not with options, which is stored as passed in.
		this.translatedOptions = tempValues;
	}
	public final void selectOption(String option) {
		// select the index of the given option
		if (option != null) {
			// A null or unknown option leaves selectedIndex unchanged; with duplicates, indexOf
			// picks the first match.
			if (this.options.contains(option)) {
				this.selectedIndex = this.options.indexOf(option);
			}
		}
	}
}
