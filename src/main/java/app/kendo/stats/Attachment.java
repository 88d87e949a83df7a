/*
 * Holds one media attachment (uploader, media kind and path) and converts it to and from a
 * string-keyed map. loadFromMap overwrites only fields whose keys are present, and toMap writes
 * the kind by its typeName, which setTypeByName reads back.
 */
package app.kendo.stats;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Attachment implements Serializable {
	public String uploadedBy = "";
	public MediaType type = MediaType.device;
	public enum MediaType {
		device("deivce"),
		image("image"),
		video("video");
		public String typeName;
		MediaType(String typeName) {
			this.typeName = typeName;
		}
	}
	public String path = "";
	
	public void loadFromMap(Map<String, Object> map) {
		if (map.containsKey("uploadedBy")) {
			this.uploadedBy = (String)map.get("uploadedBy");
		}
		if (map.containsKey("type")) {
			setTypeByName((String)map.get("type"));
		}
		if (map.containsKey("path")) {
			this.path = (String)map.get("path");
		}
	}
	/**
	 * Matches name against each constant's typeName, not the constant's own name, and any
	 * unmatched string falls back to device. name must be non-null, since equals is called on it.
	 */
	public void setTypeByName(String name) {
		if (name.equals(MediaType.device.typeName)) {
			this.type = MediaType.device;
		} else if (name.equals(MediaType.image.typeName)) {
			this.type = MediaType.image;
		} else if (name.equals(MediaType.video.typeName)) {
			this.type = MediaType.video;
		} else {
			this.type = MediaType.device;
		}
	}
	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("uploadedBy", this.uploadedBy);
		map.put("type", this.type.typeName);
		map.put("path", this.path);
		return map;
	}
}
